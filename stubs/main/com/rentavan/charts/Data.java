// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** One x/y value pair as the chart reads it. */
public interface Data<Tx, Ty> {
    Tx getX();

    Ty getY();
}
