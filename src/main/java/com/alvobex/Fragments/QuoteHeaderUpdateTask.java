/*
 * Refreshes a quote header's four text views from one instrument update, coloring the price by its
 * move against the prior update and the day change by its sign. The fragment builds one task per
 * update and posts it to its UI handler, and the task reads that fragment's color scheme and price
 * format.
 */
package com.alvobex.Fragments;

import android.widget.TextView;

import com.market.portfolio.Instrument;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

final class QuoteHeaderUpdateTask implements Runnable {
	private Instrument stock;
	private Instrument previousStock;
	private TextView stockNameView;
	private TextView priceView;
	private TextView changeView;
	private TextView timeView;
	private StockRiverInfoFragment owner;
	
	QuoteHeaderUpdateTask(StockRiverInfoFragment o, Instrument s, Instrument previousStock, TextView stockNameView, TextView p, TextView c, TextView t) {
		owner = o;
		stock = s;
		this.previousStock=previousStock;
		this.stockNameView = stockNameView;
		priceView = p;
		changeView = c;
		timeView = t;
	}
	
	@Override
	public void run() {
		// If any view is missing, the whole refresh does nothing.
		if (stockNameView == null || priceView == null || changeView == null || timeView == null)
			return;
		stockNameView.setText(stock.symbol);
		String s1 = owner.priceFormat.format(stock.quote.pnl);
		priceView.setText(s1);
		// Color scheme 1 swaps which direction is shown green and which red
		double dv = stock.quote.pnl - previousStock.quote.pnl;
		// Example: a pnl of 10.5 after 10.2 gives dv 0.3, so the price shows green under scheme 0
		// and red under scheme 1; equal values fall through to white.
		if ((dv > 0 && owner.colorScheme == 0) || (dv < 0 && owner.colorScheme == 1))
			priceView.setTextColor(owner.getResources().getColor(R.color.stockriver_green));
		else if ((dv < 0 && owner.colorScheme == 0) || (dv > 0 && owner.colorScheme == 1))
			priceView.setTextColor(0xFFFF0000);
		else
			priceView.setTextColor(0xFFFFFFFF);
		changeView.setText(String.valueOf(stock.quote.netChgPrevDay) + " (" + stock.quote.priceDelta + "%)");
		dv = stock.quote.netChgPrevDay;
		if ((dv > 0 && owner.colorScheme == 0) || (dv < 0 && owner.colorScheme == 1))
			changeView.setTextColor(owner.getResources().getColor(R.color.stockriver_green));
		else if ((dv < 0 && owner.colorScheme == 0) || (dv > 0 && owner.colorScheme == 1))
			changeView.setTextColor(0xFFFF0000);
		else
			changeView.setTextColor(0xFFFFFFFF);
		// Long.valueOf throws NumberFormatException if label is not a whole-number string.
		timeView.setText(TimeFormatter.formatShortDate(Long.valueOf(stock.quote.label)));
	}
}
