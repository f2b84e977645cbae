// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Points joined by a line. */
public class LineSeries extends CartesianSeries<SeriesStyle> {
    public LineSeries() {
        super(new SeriesStyle(), new SeriesStyle());
        renderer = new SeriesRenderer<LineSeries>(this);
        layout = new PointSeriesLayout(this);
    }
}
