// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A range of axis values (common type of NumberRange and DateRange). */
public abstract class Range<T> {
    public abstract T getMinimum();

    public abstract T getMaximum();

    public abstract double getSpan();
}
