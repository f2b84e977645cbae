// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** Ticks and tick labels of an axis. */
public class TickStyle {
    private float labelTextSize = 12f, lineLength = 4f, tickGap = 0f;
    private int labelColor = Color.BLACK;
    private boolean minorTicksShown = false, majorTicksShown = true;

    public void setLabelTextSize(float size) { labelTextSize = size; }
    public void setLineLength(float length) { lineLength = length; }
    public void setLabelColor(int color) { labelColor = color; }
    public void setMinorTicksShown(boolean shown) { minorTicksShown = shown; }
    public void setMajorTicksShown(boolean shown) { majorTicksShown = shown; }
    public void setTickGap(float gap) { tickGap = gap; }
}
