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
    Series$SelectionMode selectionMode = Series$SelectionMode.NONE;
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

    Series$SelectionMode getSelectionMode() {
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
}
