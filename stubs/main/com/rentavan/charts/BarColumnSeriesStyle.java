// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** Colours and lines of bar and column series. */
public class BarColumnSeriesStyle extends SeriesStyle {
    private int lineColor = Color.BLACK;
    private float lineWidth = 1f;
    private int areaColor = Color.GRAY;
    private int areaColorGradient = Color.GRAY;
    private int lineColorBelowBaseline = Color.BLACK;
    private int areaColorBelowBaseline = Color.GRAY;
    private int areaColorGradientBelowBaseline = Color.GRAY;
    private boolean lineShown = true;
    private FillStyle fillStyle = FillStyle.FLAT;

    int getLineColor() { return lineColor; }
    float getLineWidth() { return lineWidth; }
    int getAreaColor() { return areaColor; }
    int getAreaColorGradient() { return areaColorGradient; }
    int getLineColorBelowBaseline() { return lineColorBelowBaseline; }
    int getAreaColorBelowBaseline() { return areaColorBelowBaseline; }
    int getAreaColorGradientBelowBaseline() { return areaColorGradientBelowBaseline; }
    boolean isLineShown() { return lineShown; }
    FillStyle getFillStyle() { return fillStyle; }

    public void setFillStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setLineShown(boolean lineShown) {
        this.lineShown = lineShown;
    }

    public void setAreaColor(int areaColor) {
        this.areaColor = areaColor;
    }
}
