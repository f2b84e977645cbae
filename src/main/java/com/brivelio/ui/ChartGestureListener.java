/*
 * Forwards chart gestures to a StockChartManager so the price axis is refitted to the data in the
 * visible time window. This happens while a swipe moves, when it ends, and when a pinch ends. The
 * other touch callbacks do nothing.
 */
package com.brivelio.ui;

import android.graphics.PointF;

import com.rentavan.charts.DateTimeAxis;
import com.rentavan.charts.ShinobiChart;

public final class ChartGestureListener implements ShinobiChart.OnGestureListener {

	private StockChartManager controller;

	/**
	 * Every refit goes through controller, so it has to be non-null before any gesture arrives.
	 */
	public ChartGestureListener(StockChartManager controller) {
		this.controller = controller;
	}

	@Override
	public final void onSingleTouchDown(ShinobiChart chart, PointF touchCoord) {
		// Not implemented
	}

	@Override
	public final void onSingleTouchUp(ShinobiChart chart, PointF touchCoord) {
		// Not implemented
	}

	@Override
	public final void onSecondTouchDown(ShinobiChart chart, PointF touchCoord,
			PointF touchCoord2) {
		// Not implemented
		
	}

	@Override
	public final void onSecondTouchUp(ShinobiChart chart, PointF touchCoord,
			PointF touchCoord2) {
		// Not implemented
	}

	@Override
	public final void onLongTouchDown(ShinobiChart chart, PointF touchCoord) {
		// Not implemented
	}

	@Override
	public final void onLongTouchUp(ShinobiChart chart, PointF touchCoord) {
		// Not implemented
	}

	@Override
	public final void onDoubleTapDown(ShinobiChart chart, PointF focalCoord) {
		// Not implemented
	}

	@Override
	public final void onDoubleTapUp(ShinobiChart shinobiChart, PointF touch) {
		// Not implemented
	}

	@Override
	public final void onSwipe(ShinobiChart chart, PointF start, PointF end) {
		// This runs repeatedly as the finger moves, so the price range keeps following the panned
		// window; onSwipeEnd refits once more for the final position.
		controller.updatePriceAxis();
	}

	@Override
	public final void onSwipeEnd(ShinobiChart chart, PointF startPoint,
			 boolean increaseMin ,PointF endPoint) {
		controller.updatePriceAxis();
	}

	@Override
	public final void onPinch(ShinobiChart chart, PointF centre,
			PointF touchPoint1, PointF touchPoint2) {
		final DateTimeAxis xAxis = (DateTimeAxis) chart.getXAxis();
		if (xAxis == null) {
		}
	}

	@Override
	public final void onPinchEnd(ShinobiChart chart, PointF centre, boolean increaseMin,
			PointF endPoint) {
		final DateTimeAxis xAxis = (DateTimeAxis) chart.getXAxis();
		 // The refit runs only when the chart reports an x axis.
		 if(xAxis!=null){
			 controller.updatePriceAxis();
		 }
	}
}
