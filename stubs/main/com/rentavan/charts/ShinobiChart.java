// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Bitmap;
import android.graphics.PointF;

/** The chart as the app sees it: axes, series, style, annotations, listeners and snapshots. */
public interface ShinobiChart {
    interface OnGestureListener {
        void onSingleTouchDown(ShinobiChart chart, PointF touchCoord);

        void onSingleTouchUp(ShinobiChart chart, PointF touchCoord);

        void onSecondTouchDown(ShinobiChart chart, PointF touchCoord, PointF touchCoord2);

        void onSecondTouchUp(ShinobiChart chart, PointF touchCoord, PointF touchCoord2);

        void onLongTouchDown(ShinobiChart chart, PointF touchCoord);

        void onLongTouchUp(ShinobiChart chart, PointF touchCoord);

        void onDoubleTapDown(ShinobiChart chart, PointF focalCoord);

        void onDoubleTapUp(ShinobiChart chart, PointF focalCoord);

        void onSwipe(ShinobiChart chart, PointF start, PointF end);

        void onSwipeEnd(ShinobiChart chart, PointF start, boolean flinging, PointF end);

        void onPinch(ShinobiChart chart, PointF centre, PointF current, PointF scale);

        void onPinchEnd(ShinobiChart chart, PointF centre, boolean flinging, PointF scale);
    }

    interface OnAxisMotionStateChangeListener {
        void onAxisMotionStateChange(Axis<?, ?> axis);
    }

    interface OnTickMarkUpdateListener {
        void onUpdateTickMark(TickMark tickMark, Axis<?, ?> axis);
    }

    interface OnCrosshairActivationStateChangedListener {
        void onCrosshairActivationStateChanged(ShinobiChart chart);
    }

    interface OnTrackingInfoChangedForTooltipListener {
        void onTrackingInfoChanged(Tooltip tooltip, DataPoint<?, ?> dataPoint, DataPoint<?, ?> currentPoint,
                DataPoint<?, ?> previousPoint);
    }

    interface OnSnapshotDoneListener {
        void onSnapshotDone(Bitmap bitmap);
    }

    void setOnTrackingInfoChangedForTooltipListener(OnTrackingInfoChangedForTooltipListener listener);

    void setOnCrosshairActivationStateChangedListener(OnCrosshairActivationStateChangedListener listener);

    void setOnTickMarkUpdateListener(OnTickMarkUpdateListener listener);

    void setOnGestureListener(OnGestureListener listener);

    void setOnAxisMotionStateChangeListener(OnAxisMotionStateChangeListener listener);

    void setOnSnapshotDoneListener(OnSnapshotDoneListener listener);

    /** Draws the chart into a bitmap and hands it to the snapshot listener. */
    void requestSnapshot();

    ChartStyle getStyle();

    void addYAxis(Axis<?, ?> axis);

    void removeYAxis(Axis<?, ?> axis);

    /** Adds a series on the given axes, adding the axes that the chart does not hold yet. */
    void addSeries(Series<?> series, Axis<?, ?> xAxis, Axis<?, ?> yAxis);

    void removeSeries(Series<?> series);

    AnnotationsManager getAnnotationsManager();

    /** The first x axis, or null. */
    Axis<?, ?> getXAxis();

    /** The first y axis, or null. */
    Axis<?, ?> getYAxis();

    Axis<?, ?> getYAxisForSeries(Series<?> series);

    Crosshair getCrosshair();

    /** Recomputes the ranges from the data and redraws. */
    void redrawChart();
}
