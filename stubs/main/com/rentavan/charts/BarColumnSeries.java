// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A series drawn as bars or columns, which can be stacked. */
public abstract class BarColumnSeries<T extends BarColumnSeriesStyle> extends CartesianSeries<T> {
    /** Bar width in axis units: 80% of the smallest step between points. */
    float barWidth = 1;

    BarColumnSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
        renderer = new BarColumnRenderer(this);
        layout = new StackedBarColumnRenderer(this);
    }

    @Override
    void updatePoints() {
        super.updatePoints();
        double step = Double.MAX_VALUE;
        InternalDataPoint[] points = pointData.points;
        for (int i = 1; i < points.length; i++) {
            double gap = Math.abs(SeriesGroupIterator.keyOf(this, points[i]) - SeriesGroupIterator.keyOf(this, points[i - 1]));
            if (gap > 0) {
                step = Math.min(step, gap);
            }
        }
        barWidth = step == Double.MAX_VALUE ? 1 : (float) (step * 0.8);
    }

    @Override
    void hitTest(Series$HitResult result, DoublePoint point, boolean vertical) {
        if (orientation == Orientation.HORIZONTAL) {
            HitTester.hitTestBarRow(this, result, point, vertical);
        } else {
            HitTester.hitTestBarColumn(this, result, point, vertical);
        }
    }
}
