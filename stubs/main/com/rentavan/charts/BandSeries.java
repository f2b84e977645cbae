// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A band between the high and low values of each point. */
class BandSeries extends CartesianSeries<BandSeriesStyle> {
    BandSeries() {
        super(new BandSeriesStyle(), new BandSeriesStyle());
        renderer = new BandSeriesRenderer(this);
        layout = new BandSeriesLayout(this);
    }
}
