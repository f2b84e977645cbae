// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Base of the series styles. */
public class SeriesStyle {
    public enum FillStyle { NONE, FLAT, GRADIENT }
}
