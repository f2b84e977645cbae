// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A pie or donut slice with its angles in radians. */
class PieDonutSlice extends InternalDataPoint {
    float startAngle, endAngle;

    PieDonutSlice(Data<?, ?> source) {
        super(source);
    }
}
