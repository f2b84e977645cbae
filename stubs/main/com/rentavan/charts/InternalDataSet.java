// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** The points of a series as the chart keeps them. */
class InternalDataSet {
    InternalDataPoint[] points = new InternalDataPoint[0];

    int count() {
        return points.length;
    }
}
