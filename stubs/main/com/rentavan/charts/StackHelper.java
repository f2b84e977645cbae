// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/** The series stacked together with a series. */
final class StackHelper {
    private StackHelper() {
    }

    /** All series of the series' stack; the series alone when it is not stacked. */
    static List<Series<?>> getStackedSeries(Series<?> series) {
        List<Series<?>> stacked = new ArrayList<Series<?>>();
        if (series.seriesSet != null) {
            stacked.addAll(series.seriesSet.findStack(series));
        }
        if (stacked.isEmpty()) {
            stacked.add(series);
        }
        return stacked;
    }

    /** The shown series of the series' stack. */
    static List<Series<?>> getDisplayedSeries(Series<?> series) {
        List<Series<?>> displayed = new ArrayList<Series<?>>();
        for (Series<?> s : getStackedSeries(series)) {
            if (s.isShown()) {
                displayed.add(s);
            }
        }
        return displayed;
    }
}
