// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The chart behind ChartView: holds the axes (e = x axes, f = y axes), the series grouped in
 * series sets, the style, annotations, crosshair and listeners, and works out the axis ranges from
 * the data on every change.
 */
class ChartModel implements ShinobiChart {
    /** The plot area's bounds in the chart view. */
    static class PlotArea {
        final Rect bounds = new Rect();
        private final View view;

        PlotArea(View view) {
            this.view = view;
        }

        void redraw() {
            view.postInvalidate();
        }
    }

    /** A layer drawn in front of the data, laid out against the plot area. */
    interface Layer {
        void measureLayer(int widthMeasureSpec, int heightMeasureSpec);

        void layoutLayer(int left, int top, int right, int bottom);
    }

    /** What the renderer updates before a frame that needs calculations (a() lists them). */
    static class Animatables {
        private final List<cr> items = new ArrayList<cr>();

        List<cr> a() {
            return items;
        }
    }

    private final Context context;
    private final View view;
    private final ChartStyle style = new ChartStyle();
    final AxisGroup e = new AxisGroup();
    final AxisGroup f = new AxisGroup();
    /** Raw, as the renderer (x) and layout view (w) read it. */
    final List<Series> seriesList = new ArrayList<Series>();
    private final List<SeriesSet> seriesSets = new ArrayList<SeriesSet>();
    final AnnotationsManager annotationsManager = new AnnotationsManager();
    Layer frontLayer;
    final PlotArea plotArea;
    final Crosshair h;
    final Animatables d = new Animatables();
    final GestureDispatcher gestureDispatcher;

    private OnTrackingInfoChangedForTooltipListener trackingListener;
    private OnCrosshairActivationStateChangedListener crosshairListener;
    private OnTickMarkUpdateListener tickMarkListener;
    private OnGestureListener gestureListener;
    private OnAxisMotionStateChangeListener axisMotionListener;
    private OnSnapshotDoneListener snapshotListener;

    ChartModel(Context context, View view) {
        this.context = context;
        this.view = view;
        this.plotArea = new PlotArea(view);
        this.h = new Crosshair(new Tooltip(context));
        this.gestureDispatcher = new GestureDispatcher(this);
    }

    Context getContext() {
        return context;
    }

    List<Axis<?, ?>> getAllXAxes() {
        return Arrays.asList(e.a);
    }

    List<Axis<?, ?>> getAllYAxes() {
        return Arrays.asList(f.a);
    }

    List<CartesianSeries<?>> getCartesianSeries() {
        List<CartesianSeries<?>> list = new ArrayList<CartesianSeries<?>>();
        for (Series<?> s : seriesList) {
            if (s instanceof CartesianSeries) {
                list.add((CartesianSeries<?>) s);
            }
        }
        return list;
    }

    /** True when the chart holds an axis to lay out. */
    boolean f() {
        return e.b() || f.b();
    }

    /** True while a series is animating. */
    boolean l() {
        for (Series<?> s : seriesList) {
            if (s.isAnimating()) {
                return true;
            }
        }
        return false;
    }

    /** A snapshot is ready: it goes to the snapshot listener. */
    void a(Bitmap bitmap) {
        if (snapshotListener != null) {
            snapshotListener.onSnapshotDone(bitmap);
        }
    }

    // Series and axes.

    private void addAxis(AxisGroup group, Axis<?, ?> axis, Axis.Orientation orientation) {
        axis.orientation = orientation;
        axis.chart = this;
        axis.scalingContext = context.getResources().getDisplayMetrics().density;
        group.add(axis);
    }

    /** Adds a series whose axes are assigned. */
    void addSeries(Series<?> series) {
        series.chart = this;
        seriesList.add(series);
        if (series instanceof CartesianSeries) {
            CartesianSeries<?> cs = (CartesianSeries<?>) series;
            SeriesSet set = null;
            for (SeriesSet each : seriesSets) {
                if (each.matches(cs, cs.getYAxis(), cs.getXAxis())) {
                    set = each;
                }
            }
            if (set == null) {
                seriesSets.add(new SeriesSet(cs.getYAxis(), cs.getXAxis(), cs));
            } else {
                set.add(cs);
            }
        }
        update();
    }

    /** Called when an animated add, remove, show or hide has finished. */
    void onTransitionFinished(Series<?> series) {
        update();
        view.postInvalidate();
    }

    /**
     * Rebuilds the points of every series and the widths of bar and column series, lays the series
     * sets out and sets each axis' data range to what its series sets span.
     */
    private void update() {
        for (Series<?> s : seriesList) {
            s.updatePoints();
        }
        for (Series<?> s : seriesList) {
            if (s instanceof BarColumnSeries) {
                ((BarColumnSeries<?>) s).updateBarWidth();
            }
        }
        for (SeriesSet set : seriesSets) {
            set.layout();
        }
        for (Axis<?, ?> axis : allAxes()) {
            NumberRange range = new NumberRange();
            for (SeriesSet set : seriesSets) {
                if (set.usesAxis(axis)) {
                    range.union(set.getRange(axis));
                }
            }
            axis.updateRanges(range);
        }
    }

    private List<Axis<?, ?>> allAxes() {
        List<Axis<?, ?>> axes = new ArrayList<Axis<?, ?>>(getAllXAxes());
        axes.addAll(getAllYAxes());
        return axes;
    }

    // Touch: crosshair tracking, panning and pinching.

    /** Tracks the data point nearest a pixel with the crosshair and reports it. */
    void track(PointF point) {
        Series.HitResult hit = new HitTester(this).hitTest(point, HitTester.Filter.CROSSHAIR_ENABLED);
        if (!Series.HitResult.hasDataPoint(hit)) {
            return;
        }
        Crosshair crosshair = h;
        if (!crosshair.isActive()) {
            crosshair.a_3 = Crosshair.a.SHOWN;
            if (crosshairListener != null) {
                crosshairListener.onCrosshairActivationStateChanged(this);
            }
        }
        if (hit.getDataPoint() == crosshair.current) {
            return;
        }
        crosshair.previous = crosshair.current;
        crosshair.current = hit.getDataPoint();
        if (trackingListener != null) {
            DataPoint<?, ?> current = toDataPoint(crosshair.current);
            trackingListener.onTrackingInfoChanged(crosshair.tooltip, current, current, toDataPoint(crosshair.previous));
        }
        view.postInvalidate();
    }

    void endTracking() {
        Crosshair crosshair = h;
        if (crosshair.isActive()) {
            crosshair.a_3 = Crosshair.a.HIDDEN;
            crosshair.current = null;
            crosshair.previous = null;
            if (crosshairListener != null) {
                crosshairListener.onCrosshairActivationStateChanged(this);
            }
            view.postInvalidate();
        }
    }

    private static DataPoint<?, ?> toDataPoint(InternalDataPoint point) {
        if (point == null) {
            return null;
        }
        if (point.source instanceof DataPoint) {
            return (DataPoint<?, ?>) point.source;
        }
        return new DataPoint<Object, Object>(point.source.getX(), point.source.getY());
    }

    /** Pans the x axes that allow it by a pixel distance. */
    void pan(float dx) {
        for (Axis<?, ?> axis : getAllXAxes()) {
            if (axis.gesturePanning && axis.displayedRange != null && plotArea.bounds.width() > 0) {
                axis.pan(-dx * axis.displayedRange.span() / plotArea.bounds.width());
                axisMoved(axis);
            }
        }
        view.postInvalidate();
    }

    void onSecondTouchDown(PointF touch, PointF touch2) {
        endTracking();
    }

    void onSecondTouchUp(PointF touch, PointF touch2) {
    }

    /** Zooms the axes that allow it around the pinch centre. */
    void onPinch(PointF centre, PointF current, VectorF scale) {
        for (Axis<?, ?> axis : allAxes()) {
            if (axis.gestureZooming) {
                boolean horizontal = axis.orientation == Axis.Orientation.HORIZONTAL;
                axis.zoom(axis.pixelToValue(horizontal ? centre.x : centre.y), horizontal ? scale.x : scale.y);
                axisMoved(axis);
            }
        }
        view.postInvalidate();
    }

    void onPinchEnd(PointF centre, boolean flinging, VectorF scale) {
        for (Axis<?, ?> axis : allAxes()) {
            if (axis.gestureZooming) {
                axisMoved(axis);
            }
        }
    }

    private void axisMoved(Axis<?, ?> axis) {
        if (axisMotionListener != null) {
            axisMotionListener.onAxisMotionStateChange(axis);
        }
    }

    /** Makes the tick marks of an axis at its tick step and lets the listener label them. */
    private void updateTickMarks(Axis<?, ?> axis) {
        List<TickMark> marks = axis.makeTickMarks();
        if (tickMarkListener != null) {
            for (TickMark mark : marks) {
                tickMarkListener.onUpdateTickMark(mark, axis);
            }
        }
    }

    // ShinobiChart.

    @Override
    public void setOnTrackingInfoChangedForTooltipListener(OnTrackingInfoChangedForTooltipListener listener) {
        trackingListener = listener;
    }

    @Override
    public void setOnCrosshairActivationStateChangedListener(OnCrosshairActivationStateChangedListener listener) {
        crosshairListener = listener;
    }

    @Override
    public void setOnTickMarkUpdateListener(OnTickMarkUpdateListener listener) {
        tickMarkListener = listener;
    }

    @Override
    public void setOnGestureListener(OnGestureListener listener) {
        if (gestureListener != null) {
            gestureDispatcher.removeGestureListener(gestureListener);
        }
        gestureListener = listener;
        if (listener != null) {
            gestureDispatcher.addGestureListener(listener);
        }
    }

    @Override
    public void setOnAxisMotionStateChangeListener(OnAxisMotionStateChangeListener listener) {
        axisMotionListener = listener;
    }

    @Override
    public void setOnSnapshotDoneListener(OnSnapshotDoneListener listener) {
        snapshotListener = listener;
    }

    @Override
    public void requestSnapshot() {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
                Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        a(bitmap);
    }

    @Override
    public ChartStyle getStyle() {
        return style;
    }

    @Override
    public void addYAxis(Axis<?, ?> axis) {
        addAxis(f, axis, Axis.Orientation.VERTICAL);
        update();
    }

    @Override
    public void removeYAxis(Axis<?, ?> axis) {
        f.remove(axis);
        update();
    }

    @Override
    public void addSeries(Series<?> series, Axis<?, ?> xAxis, Axis<?, ?> yAxis) {
        if (!e.contains(xAxis)) {
            addAxis(e, xAxis, Axis.Orientation.HORIZONTAL);
        }
        if (!f.contains(yAxis)) {
            addAxis(f, yAxis, Axis.Orientation.VERTICAL);
        }
        if (series instanceof CartesianSeries) {
            ((CartesianSeries<?>) series).assignAxis(xAxis);
            ((CartesianSeries<?>) series).assignAxis(yAxis);
        }
        addSeries(series);
    }

    @Override
    public void removeSeries(Series<?> series) {
        seriesList.remove(series);
        for (SeriesSet set : new ArrayList<SeriesSet>(seriesSets)) {
            set.remove(series);
            if (set.size() == 0) {
                seriesSets.remove(set);
            }
        }
        series.chart = null;
        update();
    }

    @Override
    public AnnotationsManager getAnnotationsManager() {
        return annotationsManager;
    }

    @Override
    public Axis<?, ?> getXAxis() {
        return e.a();
    }

    @Override
    public Axis<?, ?> getYAxis() {
        return f.a();
    }

    @Override
    public Axis<?, ?> getYAxisForSeries(Series<?> series) {
        return series instanceof CartesianSeries ? ((CartesianSeries<?>) series).getYAxis() : null;
    }

    @Override
    public Crosshair getCrosshair() {
        return h;
    }

    @Override
    public void redrawChart() {
        update();
        for (Axis<?, ?> axis : allAxes()) {
            updateTickMarks(axis);
        }
        view.postInvalidate();
    }
}
