/*
 * Whenever the picker's scroll state changes, refills both alert price fields with a percentage
 * band around the price held statically in StockAlertFragment.
 */
package com.alvobex.Fragments;

import android.widget.NumberPicker;

public final class PickerScrollListener implements NumberPicker.OnScrollListener {

    protected PickerScrollListener(StockAlertFragment fragment) {

    }


    @Override
    public void onScrollStateChange(NumberPicker view, int scrollState) {
        double currentPrice = StockAlertFragment.currentPrice;
        // For a price of 50 and a picker value of 5: 50 + 0.05 × 50 = 52.50 above and 47.50 below.
        double above = currentPrice + view.getValue()/100.0 * currentPrice;
        double below = currentPrice - view.getValue()/100.0 * currentPrice;

        StockAlertFragment.priceAboveField.setText(String.format("%.2f", above));
        StockAlertFragment.priceBelowField.setText(String.format("%.2f", below));

    }
}
