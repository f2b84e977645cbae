// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** Lines, fill and points of a band series. */
class BandSeriesStyle extends SeriesStyle {
    private final PointStyle pointStyle = new PointStyle();
    private final PointStyle selectedPointStyle = new PointStyle();
    private int lineColorHigh = Color.BLACK, lineColorLow = Color.BLACK;
    private boolean fillShown = true;
    private int areaColorNormal = Color.LTGRAY, areaColorInverted = Color.GRAY;
    private float lineWidth = 1f;

    PointStyle getPointStyle() { return pointStyle; }
    PointStyle getSelectedPointStyle() { return selectedPointStyle; }
    int getLineColorHigh() { return lineColorHigh; }
    int getLineColorLow() { return lineColorLow; }
    boolean isFillShown() { return fillShown; }
    int getAreaColorNormal() { return areaColorNormal; }
    int getAreaColorInverted() { return areaColorInverted; }
    float getLineWidth() { return lineWidth; }
}
