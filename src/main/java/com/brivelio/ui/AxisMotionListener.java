/*
 * Relays every axis motion state change from the chart to StockChartManager.updatePriceAxis, so
 * the price axis is refitted to the time window now shown.
 */
package com.brivelio.ui;

import com.rentavan.charts.Axis;
import com.rentavan.charts.ShinobiChart.OnAxisMotionStateChangeListener;

public final class AxisMotionListener implements OnAxisMotionStateChangeListener {
    private StockChartManager controller;


    public AxisMotionListener(StockChartManager controller) {

		this.controller=controller;

	}

	@Override
	public final void onAxisMotionStateChange(Axis<?, ?> definition) {
		controller.updatePriceAxis();

        }
    
   
}
