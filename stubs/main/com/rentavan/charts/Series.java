// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Rect;

/** A series of data points: its adapter, style, state and the points as the chart keeps them. */
public abstract class Series<T extends SeriesStyle> {
    public enum Orientation {
        HORIZONTAL, VERTICAL;

        int intValue() {
            return ordinal();
        }
    }

    boolean hidden = false;
    boolean selected = false;
    Orientation orientation = Orientation.HORIZONTAL;
    SelectionMode selectionMode = SelectionMode.NONE;
    ChartModel chart;
    final T style;
    final T selectedStyle;
    SeriesRenderer<?> renderer;
    /** The points of the data adapter, translated by the series' axes. */
    final InternalDataSet pointData = new InternalDataSet();
    SeriesSet seriesSet;

    final Animation exitAnimation = new Animation(0.3f);
    final Animation entryAnimation = new Animation(0.3f);
    final Animation stackAnimation = new Animation(0.3f);
    final Animation appearanceAnimation = new Animation(0.3f);
    Animation currentAnimation;
    private boolean appeared = true;

    private DataAdapter<?, ?> dataAdapter;

    Series(T style, T selectedStyle) {
        this.style = style;
        this.selectedStyle = selectedStyle;
    }

    SelectionMode getSelectionMode() {
        return selectionMode;
    }

    boolean isAnimating() {
        return currentAnimation != null;
    }

    void setAppeared(boolean appeared) {
        this.appeared = appeared;
    }

    void setSeriesSet(SeriesSet seriesSet) {
        this.seriesSet = seriesSet;
    }

    boolean isShown() {
        return !hidden;
    }

    boolean shouldBeDrawn() {
        return isShown() && appeared && pointData.count() > 0;
    }

    /** Draws the series on a canvas; the renderer is not rebuilt, so nothing is drawn. */
    void a(Canvas canvas, Rect plotBounds) {
    }

    /** Rebuilds pointData from the adapter. */
    abstract void updatePoints();

    public T getStyle() {
        return style;
    }

    public void setDataAdapter(DataAdapter<?, ?> dataAdapter) {
        this.dataAdapter = dataAdapter;
        if (chart != null) {
            chart.redrawChart();
        }
    }

    public DataAdapter<?, ?> getDataAdapter() {
        return dataAdapter;
    }

    /** What a touch selects in a series. */
    enum SelectionMode {
        NONE,
        SERIES
    }

    /** The nearest data point of a series found by a hit test, and its distance. */
    static class HitResult {
        final Series<?> series;
        private InternalDataPoint dataPoint;
        private double distance = Double.MAX_VALUE;

        HitResult(Series<?> series) {
            this.series = series;
        }

        /** True when this result has a point and the other has none or is farther. */
        boolean isCloserThan(HitResult other) {
            if (dataPoint == null) {
                return false;
            }
            return other == null || other.dataPoint == null || distance < other.distance;
        }

        void setDataPoint(InternalDataPoint dataPoint) {
            this.dataPoint = dataPoint;
        }

        InternalDataPoint getDataPoint() {
            return dataPoint;
        }

        void setDistance(double distance) {
            this.distance = distance;
        }

        void clearDataPoint() {
            dataPoint = null;
        }

        static boolean hasDataPoint(HitResult result) {
            return result != null && result.dataPoint != null;
        }
    }
}
