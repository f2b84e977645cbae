// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.text.DateFormat;
import java.util.Date;

/** An axis of dates, plotted as milliseconds. */
public class DateTimeAxis extends Axis<Date, DateFrequency> {
    private DateFormat labelFormat = DateFormat.getDateInstance();

    public DateTimeAxis() {
    }

    public void setLabelFormat(DateFormat labelFormat) {
        this.labelFormat = labelFormat;
    }

    @Override
    double translatePoint(Object value) {
        return ((Date) value).getTime();
    }

    @Override
    boolean isDataValid(Object value) {
        return value instanceof Date;
    }

    @Override
    Range<Date> toRange(NumberRange range) {
        return new DateRange(new Date((long) range.minimum), new Date((long) range.maximum));
    }

    /** The epoch, which plots at 0. */
    @Override
    Object getDefaultBaseline() {
        return new Date(0);
    }

    @Override
    Object valueAt(double number) {
        return new Date((long) number);
    }
}
