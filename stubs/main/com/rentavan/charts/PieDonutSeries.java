// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Slices of a ring; radii are fractions of the largest circle in the plot area. No chart of the app makes one. */
abstract class PieDonutSeries extends Series<PieDonutSeriesStyle> {
    private final PolarCoordinates coordinates = new PolarCoordinates();
    private float innerRadius = 0f;
    private float outerRadius = 1f;
    private float rotation = 0f;

    PieDonutSeries() {
        super(new PieDonutSeriesStyle(), new PieDonutSeriesStyle());
    }

    float getInnerRadius() { return innerRadius; }
    float getOuterRadius() { return outerRadius; }
    PolarCoordinates getCoordinates() { return coordinates; }
    float getRotation() { return rotation; }
}
