// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** Background colours of the chart, its canvas and its plot area. */
public class ChartStyle {
    private int backgroundColor = Color.WHITE;
    private int canvasBackgroundColor = Color.WHITE;
    private int plotAreaBackgroundColor = Color.WHITE;
    private int plotAreaBorderColor = Color.TRANSPARENT;
    private float plotAreaBorderWidth = 0f;

    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setCanvasBackgroundColor(int color) { canvasBackgroundColor = color; }
    public void setPlotAreaBackgroundColor(int color) { plotAreaBackgroundColor = color; }

    int getBackgroundColor() { return backgroundColor; }
    int getCanvasBackgroundColor() { return canvasBackgroundColor; }
    int getPlotAreaBackgroundColor() { return plotAreaBackgroundColor; }

    /** The plot area's border colour. */
    int d() { return plotAreaBorderColor; }

    /** The plot area's border width. */
    float e() { return plotAreaBorderWidth; }
}
