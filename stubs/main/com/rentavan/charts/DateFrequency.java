// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A tick step on a date axis: one unit of the denomination. */
public class DateFrequency {
    public enum Denomination { MINUTES, HOURS, DAYS }

    private Denomination denomination = Denomination.DAYS;

    public DateFrequency() {
    }

    public void setDenomination(Denomination denomination) {
        this.denomination = denomination;
    }
}
