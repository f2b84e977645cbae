/*
 * SeriesSet collects cartesian series that share one vertical axis, one horizontal axis and one
 * runtime class, and splits them into unstacked series and stacks keyed by stack ID. rebuildGroups
 * runs after every add and remove and assigns each series a group index, stack position and
 * previous stacked series. Layout and range queries run over both parts, and each stack's work
 * goes to the layout object of its first member. getBaseline gives the value from which bars and
 * stacks are measured, as used by HitTester's bar hit tests.
 */
package com.rentavan.charts;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A set of series with the same type and axes, grouped into stacks by stack ID.
 */
@SuppressLint("UseSparseArrays") 
class SeriesSet {
    /**
     * Insertion order is kept here, and unstacked and stacks are rebuilt from it, so this order
     * sets the group indices.
     */
    private final List<CartesianSeries<?>> allSeries;
    private final List<CartesianSeries<?>> unstacked;
    private final Map<Integer, List<CartesianSeries<?>>> stacks;

    private final Axis<?, ?> verticalAxis;
    private final Axis<?, ?> horizontalAxis;
    private final Class seriesClass;

    /**
     * The null check runs after the lists are built but before the starter is added; seriesClass
     * is taken from the starter, so matches accepts only that exact class.
     */
    SeriesSet(Axis<?, ?> verticalAxis, Axis<?, ?> horizontalAxis, CartesianSeries<?> starter) {
        this.allSeries = new ArrayList<CartesianSeries<?>>();
        this.unstacked = new ArrayList<CartesianSeries<?>>();
        this.stacks = new HashMap<Integer, List<CartesianSeries<?>>>();
        if (starter == null) {
            throw new NullPointerException();
        }
        this.verticalAxis = verticalAxis;
        this.horizontalAxis = horizontalAxis;
        add(starter);
        this.seriesClass = starter.getClass();
    }

    /**
     * @return true if this set's series use the given axis
     */
    boolean usesAxis(Axis<?, ?> axis) {
        return axis == verticalAxis || axis == horizontalAxis;
    }

    /**
     * Calculates positions of all series against axes.
     */
    void layout() {
        // Each unstacked series lays itself out, while a stack's first layout calls prepareSeries,
        // which calculates every shown member.
        for (CartesianSeries<?> series : unstacked) {
            series.layout.calculate();
        }
        for (List<CartesianSeries<?>> stack : stacks.values()) {
            SeriesLayoutBase layout = stack.get(0).layout;
            layout.prepareSeries(stack);
        }
    }

    NumberRange getRange(Axis axis) {
        NumberRange range = new NumberRange();
        // Hidden unstacked series add nothing to the range; stacks leave hidden handling to their
        // layout's getRange.
        for (CartesianSeries<?> series : unstacked) {
            if (!series.hidden) {
                range.union(series.getDataRange(axis));
            }
        }
        for (List<CartesianSeries<?>> stack : stacks.values()) {
            SeriesLayoutBase layout = stack.get(0).layout;
            range.union(layout.getRange(axis, stack));
        }
        return range;
    }

    NumberRange getReverseRange(Axis axis) {
        NumberRange range = new NumberRange();
        // Every unstacked series is included here, hidden or not.
        for (CartesianSeries<?> series : unstacked) {
            range.union(series.getReverseDataRange(axis));
        }
        for (List<CartesianSeries<?>> stack : stacks.values()) {
            SeriesLayoutBase layout = stack.get(0).layout;
            range.union(layout.getReverseRange(axis, stack));
        }
        return range;
    }

    /**
     * Adds a series to this set. The set will group the series in stacks if appropriate.
     */
    void add(CartesianSeries<?> series) {
        allSeries.add(series);
        series.setSeriesSet(this);
        rebuildGroups();
    }

    /**
     * Regroups series by stack ID.
     */
    void rebuildGroups() {
        // For series A (no stack), B and C (stack 1) and D (no stack), A gets group 0, B gets
        // group 1 at position 0, C gets group 1 at position 1 with B as its previous series, and D
        // gets group 2, for a group count of 3.
        unstacked.clear();
        stacks.clear();
        int groupIndex = 0;
        for (CartesianSeries<?> s : allSeries) {
            if (s.stackId == null) {
                s.setStackPosition(groupIndex, 0, null);
                unstacked.add(s);
                groupIndex++;
            } else {
                List<CartesianSeries<?>> stack;
                if (stacks.containsKey(s.stackId)) {
                    stack = stacks.get(s.stackId);
                    // A later member takes the group index of the first series in its stack, its
                    // position is the stack's current size, and the last stacked series becomes
                    // its previous series.
                    s.setStackPosition(stack.get(0).getGroupIndex(), stack.size(), stack.get(stack.size() - 1));
                } else {
                    s.setStackPosition(groupIndex, 0, null);
                    stack = new ArrayList<CartesianSeries<?>>();
                    stacks.put(s.stackId, stack);
                    groupIndex++;
                }
                stack.add(s);
            }
        }
    }

    /**
     * @return the number of non-stacked series plus number of stacks
     */
    int getGroupCount() {
        return unstacked.size() + stacks.size();
    }

    /**
     * Assigns an axis for all series in this set.
     */
    void setAxis(Axis<?, ?> axis) {
        for (CartesianSeries<?> series : allSeries) {
            series.assignAxis(axis);
        }
    }

    /**
     * @return the number of series in this set
     */
    int size() {
        return allSeries.size();
    }

    boolean contains(Series<?> series) {
        return allSeries.contains(series);
    }

    void remove(Series<?> series) {
        if (!contains(series)) {
            return;
        }
        allSeries.remove(series);
        // The series loses its link to this set before the groups are rebuilt without it.
        series.setSeriesSet((SeriesSet) null);
        rebuildGroups();
    }

    boolean matches(Series<?> series, Axis<?, ?> verticalAxis, Axis<?, ?> horizontalAxis) {
        // Axes are compared by identity and classes by exact equality, so a subclass of the set's
        // class does not match.
        return this.verticalAxis == verticalAxis && this.horizontalAxis == horizontalAxis && series.getClass().equals(this.seriesClass);
    }

    double getBaseline(CartesianSeries<?> series) {
        double baseline;
        // A baseline series makes the value recursive, so the result is whatever that series' own
        // baseline resolves to.
        if (series.hasBaselineSeries()) { // baseline related to another series. 
            baseline = getBaseline(series.getBaselineSeries());
        } else if (series.baseline != null) {
            Axis<?, ?> orthAxis = axisFor(series);
            // An explicit baseline must be valid data for the orthogonal axis, which is the
            // horizontal axis for horizontal series and the vertical one otherwise.
            if (!orthAxis.isDataValid(series.baseline)) {
                // The message comes from the chart's string resources when the series has a chart,
                // and a fixed English text is used otherwise.
                String msg = series.chart != null ?
                        series.chart.getContext().getString(R.string.CartesianBaselineWrongType) :
                        "Current baseline for series is invalid for the assigned x/y axes.";
                throw new IllegalStateException(msg);
            }
            baseline = orthAxis.translatePoint(series.baseline);
        } else if (series instanceof BarColumnSeries || series.stackId != null) {
            Axis<?, ?> orthAxis = axisFor(series);
            baseline = orthAxis.translatePoint(orthAxis.getDefaultBaseline());
        } else {
            Axis<?, ?> axis = axisFor(series);
            // Other series use the minimum of the axis data range, or the axis fallback baseline
            // when that range is null.
            baseline = axis.dataRange != null ? axis.dataRange.minimum : axis.getFallbackBaseline();
        }
        return baseline;
    }

    private Axis<?, ?> axisFor(CartesianSeries<?> series) {
        return series.orientation == Series.Orientation.HORIZONTAL ? horizontalAxis : verticalAxis;

    }

    /**
     * An unstacked series, or one not in this set, gives an empty list rather than null.
     */
    List<? extends Series<?>> findStack(Series<?> series) {
        for (List<CartesianSeries<?>> stack : stacks.values()) {
            if (stack.contains(series)) return stack;
        }
        return Collections.emptyList();
    }
}
