/*
 * Redraws the fragment's symbol and price labels from its stock and records the picker's current
 * value; StockAlertFragment posts it through its handler after each stock update.
 */
package com.alvobex.Fragments;

import android.widget.TextView;

final class PriceUpdateTask implements Runnable {
    private TextView priceView;
    private TextView nameView;
    private StockAlertFragment fragment;

    PriceUpdateTask(StockAlertFragment fragment, TextView nameView, TextView priceView) {
        this.fragment = fragment;
        this.nameView = nameView;
        this.priceView = priceView;
    }

    @Override
    public void run() {
        fragment.pickerValue = this.fragment.picker.getValue();
        nameView.setText(this.fragment.stock.symbol);
        // priceFormat keeps up to four decimals and drops trailing zeros, so 12.5 prints as
        // "12.5".
        String str = this.fragment.priceFormat.format(this.fragment.stock.quote.pnl);
        priceView.setText(str);
    }
}
