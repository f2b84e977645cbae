// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.Date;

/** A range of dates. */
public class DateRange extends Range<Date> {
    private final Date minimum;
    private final Date maximum;

    public DateRange(Date minimum, Date maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    @Override
    public Date getMinimum() {
        return minimum;
    }

    @Override
    public Date getMaximum() {
        return maximum;
    }

    @Override
    public double getSpan() {
        return maximum.getTime() - minimum.getTime();
    }

    @Override
    public String toString() {
        return "[" + minimum + ", " + maximum + "]";
    }
}
