// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.HashMap;
import java.util.Map;

/** A data point as the chart keeps it: values translated to axis numbers and plot positions. */
class InternalDataPoint {
    /** The point given by the app. */
    final Data<?, ?> source;
    double x, y;
    double xValue, yValue;
    double plotX, plotY;
    double centreX, centreY;
    double radius = -1;
    boolean selected;
    int index = -1;
    /** Named extra values of multi-value points ("Low", "High", "Open", "Close"). */
    final Map<String, Double> values = new HashMap<String, Double>();

    InternalDataPoint(Data<?, ?> source) {
        this.source = source;
    }
}
