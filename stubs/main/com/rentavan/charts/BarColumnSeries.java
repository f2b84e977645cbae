// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/** A series drawn as bars or columns, which can be stacked. */
public abstract class BarColumnSeries<T extends BarColumnSeriesStyle> extends CartesianSeries<T> {
    /**
     * Bar width in axis units: 80% of the smallest step between the keys of the series' stack (of
     * its own points when it is not stacked).
     */
    float barWidth = 1;

    BarColumnSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
        renderer = new BarColumnRenderer(this);
        layout = new StackedBarColumnRenderer(this);
    }

    /** Works barWidth out; called once the points of every series are rebuilt. */
    void updateBarWidth() {
        List<CartesianSeries<?>> stack = new ArrayList<CartesianSeries<?>>();
        for (Series<?> s : seriesSet.findStack(this)) {
            stack.add((CartesianSeries<?>) s);
        }
        if (stack.isEmpty()) {
            stack.add(this);
        }
        SeriesGroupIterator keys = new SeriesGroupIterator(stack, false);
        double step = Double.MAX_VALUE;
        double previous = Double.NEGATIVE_INFINITY;
        while (keys.hasNext()) {
            double key = keys.nextGroup().key;
            step = Math.min(step, key - previous);
            previous = key;
        }
        barWidth = step == Double.MAX_VALUE ? 1 : (float) (step * 0.8);
    }

    @Override
    void hitTest(HitResult result, DoublePoint point, boolean vertical) {
        if (orientation == Orientation.HORIZONTAL) {
            HitTester.hitTestBarRow(this, result, point, vertical);
        } else {
            HitTester.hitTestBarColumn(this, result, point, vertical);
        }
    }
}
