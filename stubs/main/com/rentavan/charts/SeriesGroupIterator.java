// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.List;
import java.util.TreeSet;

/**
 * Walks the keys (x for horizontal series, y for vertical ones) that the points of a list of
 * series share, ascending or, reversed, descending.
 */
class SeriesGroupIterator {
    private final Double[] keys;
    private int next = 0;

    SeriesGroupIterator(List<CartesianSeries<?>> seriesList, boolean reverse) {
        TreeSet<Double> sorted = new TreeSet<Double>();
        for (CartesianSeries<?> s : seriesList) {
            for (InternalDataPoint p : s.pointData.points) {
                sorted.add(keyOf(s, p));
            }
        }
        keys = (reverse ? sorted.descendingSet() : sorted).toArray(new Double[0]);
    }

    static double keyOf(CartesianSeries<?> series, InternalDataPoint point) {
        return series.orientation == Series.Orientation.HORIZONTAL ? point.x : point.y;
    }

    boolean hasNext() {
        return next < keys.length;
    }

    SeriesGroup nextGroup() {
        return new SeriesGroup(keys[next++]);
    }

    /** The points of the series at one key. */
    static class SeriesGroup {
        final double key;

        SeriesGroup(double key) {
            this.key = key;
        }

        /** The series' first point at this key, or a point that does not exist. */
        GroupPoint pointFor(CartesianSeries<?> series) {
            InternalDataPoint[] points = series.pointData.points;
            for (int i = 0; i < points.length; i++) {
                if (keyOf(series, points[i]) == key) {
                    return new GroupPoint(i);
                }
            }
            return new GroupPoint(-1);
        }
    }

    static class GroupPoint {
        final int index;

        GroupPoint(int index) {
            this.index = index;
        }

        boolean exists() {
            return index >= 0;
        }
    }
}
