// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * An axis: keeps its default range, the range of the data plotted on it and the range currently
 * displayed, all as numbers (dates as milliseconds). T is the value type, U the tick frequency type.
 */
public abstract class Axis<T, U> {
    public enum Orientation { HORIZONTAL, VERTICAL }

    public enum Position { NORMAL, REVERSE }

    /** Where an axis sits when tick marks are filtered. */
    static class PositionData {
    }

    /** Pixel geometry of an axis for its layout (see AxisLayout). */
    static class LayoutState {
        final Rect bounds = new Rect();
        final Rect tickRect = new Rect();
        final Rect minorTickRect = new Rect();
        final Point titleDimensions = new Point();
        final Point titleCentre = new Point();
        int halfLineWidth;
        float axisOffset, lineExtent, labelExtent, tickLabelExtent, tickInset, tickLength, tickWidth, lineWidth;
        boolean titleOverlapsTickLabels;
    }

    Orientation orientation;
    Position position = Position.NORMAL;
    /** Pixels taken beside the plot area by this axis. */
    int extent;
    /** Display density that sizes are scaled by. */
    float scalingContext = 1f;
    /** The whole range: the default range, or the data range when there is no default. */
    NumberRange range;
    /** The range of the data of the series on this axis (null without data). */
    NumberRange dataRange;
    /** The range on screen. */
    NumberRange displayedRange;
    /** Offset of this axis from the plot area when several axes share a side. */
    int h;
    ChartModel chart;

    private Range<T> defaultRange;
    private NumberRange requestedRange;
    private final AxisStyle style = new AxisStyle();
    private U majorTickFrequency;
    private String expectedLongestLabel;
    boolean gesturePanning, gestureZooming, panningOutOfDefaultRange, panningOutOfMaxRange;

    /** The number an axis value is plotted at. */
    abstract double translatePoint(Object value);

    /** True when the value is of this axis' value type. */
    abstract boolean isDataValid(Object value);

    abstract Range<T> toRange(NumberRange range);

    abstract Object getDefaultBaseline();

    /** The axis value plotted at a number. */
    abstract Object valueAt(double number);

    /** The tick marks of the displayed range, made by makeTickMarks. */
    final List<TickMark> tickMarks = new ArrayList<TickMark>();

    double getFallbackBaseline() {
        return 0;
    }

    boolean matchesOrientation(Series.Orientation seriesOrientation) {
        return (orientation == Orientation.HORIZONTAL) == (seriesOrientation == Series.Orientation.HORIZONTAL);
    }

    double baselineFor(CartesianSeries<?> series) {
        return series.seriesSet != null ? series.seriesSet.getBaseline(series) : getFallbackBaseline();
    }

    /** The value at a pixel of the chart, through the plot area the axis spans. */
    double pixelToValue(double pixel) {
        if (displayedRange == null || chart == null) {
            return Double.NaN;
        }
        Rect bounds = chart.plotArea.bounds;
        if (orientation == Orientation.HORIZONTAL) {
            return displayedRange.minimum + (pixel - bounds.left) * displayedRange.span() / bounds.width();
        }
        return displayedRange.minimum + (bounds.bottom - pixel) * displayedRange.span() / bounds.height();
    }

    /** The pixel of the chart a value is plotted at: the inverse of pixelToValue. */
    float valueToPixel(double value) {
        Rect bounds = chart.plotArea.bounds;
        if (orientation == Orientation.HORIZONTAL) {
            return (float) (bounds.left + AxisLayout.valueToPosition(value, bounds.width(), displayedRange.minimum, displayedRange.span()));
        }
        return (float) (bounds.bottom - AxisLayout.valueToPosition(value, bounds.height(), displayedRange.minimum, displayedRange.span()));
    }

    /** Sets the ranges from the data range; called by the chart whenever data or axes change. */
    void updateRanges(NumberRange data) {
        dataRange = data == null || data.isEmpty() ? null : data;
        if (defaultRange != null) {
            range = new NumberRange(translatePoint(defaultRange.getMinimum()), translatePoint(defaultRange.getMaximum()));
        } else {
            range = dataRange;
        }
        displayedRange = requestedRange != null ? requestedRange : range;
    }

    /** Moves the displayed range by a number of axis units. */
    void pan(double by) {
        if (displayedRange != null) {
            requestedRange = new NumberRange(displayedRange.minimum + by, displayedRange.maximum + by);
            displayedRange = requestedRange;
        }
    }

    /** Scales the displayed range by 1/scale around a value. */
    void zoom(double focus, double scale) {
        if (displayedRange != null && scale > 0) {
            requestedRange = new NumberRange(focus - (focus - displayedRange.minimum) / scale,
                    focus + (displayedRange.maximum - focus) / scale);
            displayedRange = requestedRange;
        }
    }

    /**
     * Makes a tick mark at each multiple of the major tick frequency in the displayed range (a
     * fifth of the range when the frequency is not a number), at most 100.
     */
    List<TickMark> makeTickMarks() {
        tickMarks.clear();
        if (displayedRange == null || !(displayedRange.span() > 0)) {
            return tickMarks;
        }
        double step = majorTickFrequency instanceof Number ? ((Number) majorTickFrequency).doubleValue()
                : displayedRange.span() / 5;
        if (!(step > 0)) {
            return tickMarks;
        }
        for (double v = Math.ceil(displayedRange.minimum / step) * step;
             v <= displayedRange.maximum && tickMarks.size() < 100; v += step) {
            tickMarks.add(new TickMark(v, valueAt(v)));
        }
        return tickMarks;
    }

    // Calls of the chart's layout view (w).

    /** Sets the pixel length of the axis; this stand-in lays out no axis, so it keeps none. */
    void d(int length) {
    }

    /** Marks the axis' layout as needing an update; nothing to update here. */
    void a(boolean layoutNeeded) {
    }

    /** The axis title view; this stand-in has none. */
    Title t() {
        return null;
    }

    /** Applies the chart style; the axis keeps its own AxisStyle. */
    void v() {
    }

    /** Draws the axis; the renderer is not rebuilt, so nothing is drawn. */
    void a(Canvas canvas, Rect plotBounds) {
    }

    /** Lays the axis out beside the plot area; the renderer is not rebuilt, so there is nothing to place. */
    void a(Rect plotBounds, int chartWidth, int chartHeight) {
    }

    // Public API.

    public Orientation getOrientation() {
        return orientation;
    }

    /** The displayed range, or null before the axis has data or a default range. */
    public Range<T> getCurrentDisplayedRange() {
        return displayedRange == null ? null : toRange(displayedRange);
    }

    public Range<T> getDefaultRange() {
        if (defaultRange == null && dataRange != null) {
            return toRange(dataRange);
        }
        return defaultRange;
    }

    public void setDefaultRange(Range<T> defaultRange) {
        this.defaultRange = defaultRange;
        updateRanges(dataRange);
    }

    public AxisStyle getStyle() {
        return style;
    }

    public void enableGesturePanning(boolean enable) {
        gesturePanning = enable;
    }

    public void enableGestureZooming(boolean enable) {
        gestureZooming = enable;
    }

    public void allowPanningOutOfDefaultRange(boolean allow) {
        panningOutOfDefaultRange = allow;
    }

    public void allowPanningOutOfMaxRange(boolean allow) {
        panningOutOfMaxRange = allow;
    }

    public void setPosition(Position position) {
        this.position = position;
    }

    public void setMajorTickFrequency(U frequency) {
        majorTickFrequency = frequency;
    }

    public void setExpectedLongestLabel(String label) {
        expectedLongestLabel = label;
    }

    /**
     * Shows minimum..maximum, when maximum is above minimum. The stand-in has no animation; the
     * range is set at once.
     */
    public boolean requestCurrentDisplayedRange(T minimum, T maximum, boolean animate, boolean bounceAtLimits) {
        if (!isDataValid(minimum) || !isDataValid(maximum) || !(translatePoint(maximum) > translatePoint(minimum))) {
            return false;
        }
        requestedRange = new NumberRange(translatePoint(minimum), translatePoint(maximum));
        displayedRange = requestedRange;
        return true;
    }
}
