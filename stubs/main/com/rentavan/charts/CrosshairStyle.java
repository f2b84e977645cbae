// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** Line colour of the crosshair. */
public class CrosshairStyle {
    private int lineColor = Color.GRAY;

    public void setLineColor(int color) { lineColor = color; }
}
