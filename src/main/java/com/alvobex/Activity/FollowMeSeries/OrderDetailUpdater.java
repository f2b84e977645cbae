/*
 * Fills the order screen from one quote. run() copies the quote's price, ask (to the buy view),
 * bid (to the sell view), high, low and entry time into views the activity exposes. It derives the
 * percent change from the previous close and finally hides the loading bar that the constructor
 * looked up. As a Runnable it can be queued and run later.
 */
package com.alvobex.Activity.FollowMeSeries;

import android.view.View;
import android.widget.ProgressBar;

import com.app.trading.Quote;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

final class OrderDetailUpdater implements Runnable {
	private ManageOrderActivity activity;
	private Quote data;
	private ProgressBar progressBar;

	public OrderDetailUpdater(ManageOrderActivity manageOrderActivity,Quote data) {
		activity = manageOrderActivity;
		this.data = data;
		
		progressBar = (ProgressBar) manageOrderActivity.findViewById(R.id.pb_loading);
	}

	@Override
	public synchronized void run() {
		activity.priceView.setText(data.price);
		
		final Double price = Double.valueOf(data.price);
		final Double prevClosePx = Double.valueOf(data.prevClosePx);
		// Change as a fraction: price 105 and previous close 100 give 0.05, which the next line
		// scales and formats as 5 before the percent sign is appended. A zero previous close gives
		// an infinite or NaN double rather than an exception.
		final double rate = (price - prevClosePx) / prevClosePx;
		final String rateString = activity.priceFormat.format(100 * rate);
		
		activity.profitView.setText(rateString + '%');
		activity.buyPriceView.setText(data.askPrice);
		activity.sellPriceView.setText(data.bidPrice);
		activity.highView.setText(data.highPx);
		activity.lowView.setText(data.lowPx);
		activity.updateTimeView.setText(TimeFormatter.formatShortDate(Long.valueOf(data.mdEntryTime)));
		
		progressBar.setVisibility(View.GONE);
	}
}
