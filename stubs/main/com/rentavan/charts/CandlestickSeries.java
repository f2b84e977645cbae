// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Candles of MultiValueDataPoints. */
public class CandlestickSeries extends CartesianSeries<CandlestickSeriesStyle> {
    public CandlestickSeries() {
        super(new CandlestickSeriesStyle(), new CandlestickSeriesStyle());
        renderer = new SeriesRenderer<CandlestickSeries>(this);
        layout = new PointSeriesLayout(this);
    }
}
