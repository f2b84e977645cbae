/*
 * Pairs a plotted number with the PlotSource it came from. Ordering through comparator and
 * equality look only at the number, so values from different sources are equal when their numbers
 * match.
 */
package com.rentavan.charts;

import java.util.Comparator;
import java.util.Locale;

/*package*/ class PlotValue {
    final double value;
    final PlotSource source;

    PlotValue(double value, PlotSource source) {
        this.value = value;
        this.source = source;
    }

    static final Comparator<PlotValue> comparator =
            new Comparator<PlotValue>() {
                @Override
                public int compare(PlotValue lhs, PlotValue rhs) {
                    return lhs.value < rhs.value ? -1 : (lhs.value > rhs.value ? 1 : 0);
                }
            };

    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (o == this) {
            result = true;
        } else if (!(o instanceof PlotValue)) {
            result = false;
        } else {
            PlotValue other = (PlotValue) o;
            result = other.value == this.value;
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Under ==, -0.0 and 0.0 are equal, so the sign is dropped before hashing. Both then get
        // the same hash, as equals requires.
        long bits = Double.doubleToLongBits(value == 0.0 ? 0.0 : value);
        int hashCode = 17;
        hashCode = 31 * hashCode + ((int) (bits ^ (bits >>> 32)));
        return hashCode;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%s, from %f", source.toString(), value);
    }
}
