// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A point in data values. */
class DoublePoint {
    double x, y;

    DoublePoint() {
    }

    DoublePoint(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
