// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Layout of line and candlestick series: each point is plotted at its own values. */
class PointSeriesLayout extends SeriesLayoutBase {
    PointSeriesLayout(CartesianSeries<?> series) {
        super(false, series);
    }

    @Override
    void calculate() {
        for (InternalDataPoint p : series.pointData.points) {
            p.plotX = p.x;
            p.plotY = p.y;
        }
    }
}
