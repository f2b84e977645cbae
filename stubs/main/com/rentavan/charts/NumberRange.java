// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A range of doubles; new NumberRange() is empty until something is included. */
public class NumberRange extends Range<Double> {
    double minimum;
    double maximum;

    public NumberRange() {
        minimum = Double.POSITIVE_INFINITY;
        maximum = Double.NEGATIVE_INFINITY;
    }

    public NumberRange(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    boolean isEmpty() {
        return minimum > maximum;
    }

    double span() {
        return maximum - minimum;
    }

    void include(double value) {
        if (Double.isNaN(value)) {
            return;
        }
        minimum = Math.min(minimum, value);
        maximum = Math.max(maximum, value);
    }

    void union(NumberRange other) {
        if (other != null && !other.isEmpty()) {
            include(other.minimum);
            include(other.maximum);
        }
    }

    @Override
    public Double getMinimum() {
        return minimum;
    }

    @Override
    public Double getMaximum() {
        return maximum;
    }

    @Override
    public double getSpan() {
        return span();
    }

    @Override
    public String toString() {
        return "[" + minimum + ", " + maximum + "]";
    }
}
