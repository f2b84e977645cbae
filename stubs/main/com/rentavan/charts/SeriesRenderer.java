// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/**
 * Draws a series through the GL drawer. Series without a renderer of their own use this one,
 * which draws nothing (the GL renderer is not rebuilt).
 */
class SeriesRenderer<S extends Series<?>> {
    final S series;
    InternalDataSet data;
    float baseline;
    private boolean calculationsNeeded = true;

    SeriesRenderer(S series) {
        this.series = series;
        this.data = series.pointData;
    }

    void draw(SChartGLDrawer drawer, float[] yMapperLine, float pixelDensity) {
    }

    /** True when the next frame must recalculate this series. */
    boolean b() {
        return calculationsNeeded;
    }

    /** Draws a frame with the renderer's projection. */
    void a(ai projection, SChartGLDrawer drawer) {
        draw(drawer, projection.yMapperLine, projection.density);
    }

    /** Called after each frame: calculations are done. */
    void c() {
        calculationsNeeded = false;
    }
}
