// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** How the points of a series are marked. */
class PointStyle {
    private boolean pointsShown = false;
    private int color = Color.BLACK;
    private int colorBelowBaseline = Color.BLACK;
    private float radius = 3f;
    private float baseline = 0f;

    boolean arePointsShown() { return pointsShown; }
    int getColor() { return color; }
    int getColorBelowBaseline() { return colorBelowBaseline; }
    float getRadius() { return radius; }
    float baseline() { return baseline; }
}
