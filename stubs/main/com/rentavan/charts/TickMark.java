// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A tick on an axis: its value and label text. */
public class TickMark {
    final double value;
    private final Object axisValue;
    private String labelText;

    TickMark(double value, Object axisValue) {
        this.value = value;
        this.axisValue = axisValue;
    }

    /** The value as the axis holds it: a Date on a date axis, a Double on a number axis. */
    public Object getValue() {
        return axisValue;
    }

    public void setLabelText(String labelText) {
        this.labelText = labelText;
    }
}
