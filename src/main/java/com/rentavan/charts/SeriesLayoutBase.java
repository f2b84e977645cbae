package com.rentavan.charts;

import java.util.List;

/**
 * Main behaviour for all layout algorithm implementations.
 *
 * This is responsible to handle 3 main tasks:
 * - prepare series before the calculation takes place,
 * - return the number range for a given axis,
 * - return the reverse number range for a given axis.
 */
abstract class SeriesLayoutBase {

    protected final CartesianSeries<?> series;

    /**
     * When true, ranges on the axis across the series orientation are built group by group through
     * accumulate.
     */
    private final boolean grouped;

    SeriesLayoutBase(boolean grouped, CartesianSeries<?> series) {
        this.grouped = grouped;
        this.series = series;
    }

    /**
     * Prepares the series for the layout algorithm by calculating the layout
     * of each shown series.
     *
     * @param list the list of series to be processed
     */
    void prepareSeries(List<CartesianSeries<?>> list) {
        // Series that are not shown get no layout calculation.
        for (CartesianSeries<?> s: list) {
            if (s.isShown()) {
                s.layout.calculate();
            }
        }
    }

    /**
     * Accumulates a group of series to compute layout.
     *
     * @param list list of series part of the group
     * @param group object representing the group to be accumulated
     * @param range object representing the current range of the axis
     */
    void accumulate(List<CartesianSeries<?>> list, SeriesGroupIterator.SeriesGroup group, NumberRange range) {
        // Override only if necessary.
    }

    /**
     * Accumulates the reverse values of the group of series.
     *
     * @param list list of series part of the group
     * @param group object representing the group to be accumulated
     * @param range object representing the current range of the axis
     */
    void accumulateReversed(List<CartesianSeries<?>> list, SeriesGroupIterator.SeriesGroup group, NumberRange range) {
        // Override only if necessary.
    }

    /**
     * Gets the number range for a given axis.
     *
     * When grouping applies to the axis, the range is accumulated group by group.
     *
     * @param axis Axis instance associated with the value range to be calculated
     * @param list the list of series to be processed
     */
    NumberRange getRange(Axis<?, ?> axis, List<CartesianSeries<?>> list) {
        NumberRange range = new NumberRange();

        // Grouping applies only when this layout is grouped, the axis does not match this layout's
        // series orientation, and the list holds more than one series. Otherwise each series' own
        // range is used.
        if (grouped && !axis.matchesOrientation(series.orientation) && list.size() != 1) {
            SeriesGroupIterator iterator = new SeriesGroupIterator(list, false);

            while (iterator.hasNext()) {
                accumulate(list, iterator.nextGroup(), range);
            }
        } else {
            for (CartesianSeries<?> s: list) {
                // Hidden series add nothing to the range.
                if (!s.hidden) {
                    range.union(s.getDataRange(axis));
                }
            }
        }

        return range;
    }

    /**
     * Gets the reverse number range for a given axis.
     *
     * When grouping applies to the axis, the range is accumulated group by group.
     *
     * @param axis Axis instance associated with the value range to be calculated
     * @param list the list of series to be processed
     */
    NumberRange getReverseRange(Axis<?, ?> axis, List<CartesianSeries<?>> list) {
        NumberRange range = new NumberRange();

        // The same grouping conditions as getRange apply, with the iterator in reverse mode.
        if (grouped && !axis.matchesOrientation(series.orientation) && list.size() != 1) {
            SeriesGroupIterator iterator = new SeriesGroupIterator(list, true);

            while (iterator.hasNext()) {
                accumulateReversed(list, iterator.nextGroup(), range);
            }
        } else {
            for (CartesianSeries<?> s: list) {
                range.union(s.getReverseDataRange(axis));
            }
        }

        return range;
    }

    /**
     * Calculates the layout.
     */
    abstract void calculate();
}
