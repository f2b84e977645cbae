// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** An axis of numbers. */
public class NumberAxis extends Axis<Double, Double> {
    public NumberAxis(NumberRange defaultRange) {
        setDefaultRange(defaultRange);
    }

    @Override
    double translatePoint(Object value) {
        return ((Number) value).doubleValue();
    }

    @Override
    boolean isDataValid(Object value) {
        return value instanceof Number;
    }

    @Override
    Range<Double> toRange(NumberRange range) {
        return new NumberRange(range.minimum, range.maximum);
    }

    @Override
    Object getDefaultBaseline() {
        return 0.0;
    }

    @Override
    Object valueAt(double number) {
        return number;
    }
}
