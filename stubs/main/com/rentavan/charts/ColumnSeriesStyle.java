// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Style of a column series. */
public class ColumnSeriesStyle extends BarColumnSeriesStyle {
}
