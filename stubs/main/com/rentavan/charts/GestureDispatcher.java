// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes the chart's gestures on: every gesture to the gesture listeners, and touches (down, up,
 * long touch, double tap) also to the touch listeners.
 */
class GestureDispatcher implements ShinobiChart.OnGestureListener {
    private final ChartModel chart;
    private final List<ShinobiChart.OnGestureListener> gestureListeners = new ArrayList<ShinobiChart.OnGestureListener>();
    private final List<ShinobiChart.OnGestureListener> touchListeners = new ArrayList<ShinobiChart.OnGestureListener>();

    GestureDispatcher(ChartModel chart) {
        this.chart = chart;
    }

    void addGestureListener(ShinobiChart.OnGestureListener listener) {
        gestureListeners.add(listener);
    }

    void removeGestureListener(ShinobiChart.OnGestureListener listener) {
        gestureListeners.remove(listener);
    }

    void addTouchListener(ShinobiChart.OnGestureListener listener) {
        touchListeners.add(listener);
    }

    void removeTouchListener(ShinobiChart.OnGestureListener listener) {
        touchListeners.remove(listener);
    }

    private List<ShinobiChart.OnGestureListener> all() {
        List<ShinobiChart.OnGestureListener> all = new ArrayList<ShinobiChart.OnGestureListener>(gestureListeners);
        all.addAll(touchListeners);
        return all;
    }

    @Override
    public void onSingleTouchDown(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onSingleTouchDown(c, p);
    }

    @Override
    public void onSingleTouchUp(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onSingleTouchUp(c, p);
    }

    @Override
    public void onSecondTouchDown(ShinobiChart c, PointF p, PointF p2) {
        for (ShinobiChart.OnGestureListener l : all()) l.onSecondTouchDown(c, p, p2);
    }

    @Override
    public void onSecondTouchUp(ShinobiChart c, PointF p, PointF p2) {
        for (ShinobiChart.OnGestureListener l : all()) l.onSecondTouchUp(c, p, p2);
    }

    @Override
    public void onLongTouchDown(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onLongTouchDown(c, p);
    }

    @Override
    public void onLongTouchUp(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onLongTouchUp(c, p);
    }

    @Override
    public void onDoubleTapDown(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onDoubleTapDown(c, p);
    }

    @Override
    public void onDoubleTapUp(ShinobiChart c, PointF p) {
        for (ShinobiChart.OnGestureListener l : all()) l.onDoubleTapUp(c, p);
    }

    @Override
    public void onSwipe(ShinobiChart c, PointF start, PointF end) {
        for (ShinobiChart.OnGestureListener l : new ArrayList<ShinobiChart.OnGestureListener>(gestureListeners)) l.onSwipe(c, start, end);
    }

    @Override
    public void onSwipeEnd(ShinobiChart c, PointF start, boolean flinging, PointF end) {
        for (ShinobiChart.OnGestureListener l : new ArrayList<ShinobiChart.OnGestureListener>(gestureListeners)) l.onSwipeEnd(c, start, flinging, end);
    }

    @Override
    public void onPinch(ShinobiChart c, PointF centre, PointF current, PointF scale) {
        for (ShinobiChart.OnGestureListener l : new ArrayList<ShinobiChart.OnGestureListener>(gestureListeners)) l.onPinch(c, centre, current, scale);
    }

    @Override
    public void onPinchEnd(ShinobiChart c, PointF centre, boolean flinging, PointF scale) {
        for (ShinobiChart.OnGestureListener l : new ArrayList<ShinobiChart.OnGestureListener>(gestureListeners)) l.onPinchEnd(c, centre, flinging, scale);
    }
}
