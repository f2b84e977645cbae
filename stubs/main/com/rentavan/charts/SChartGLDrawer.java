// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/**
 * The native GL drawer. The GL renderer is not rebuilt in this stand-in: the draw calls are
 * accepted and draw nothing; the calculation flag is kept.
 */
class SChartGLDrawer {
    private boolean performCalculations;

    SChartGLDrawer(boolean antiAliased, SChartGLErrorHandler errorHandler) {
    }

    /** Releases the drawer. */
    void a() {
    }

    void setPerformCalculations(boolean performCalculations) {
        this.performCalculations = performCalculations;
    }

    boolean getPerformCalculations() {
        return performCalculations;
    }

    void beginRender(boolean clear) {
    }

    void endRender(AnimationManager animationManager) {
    }

    void setFrameBufferSize(int width, int height) {
    }

    void drawBandSeriesFill(float[] highVertices, Series<?> series, float[] lowVertices, int count,
            int areaColorNormal, int areaColorInverted, int orientation, int fillMode, float[] yMapperLine) {
    }

    void drawLineStrip(float[] vertices, Series<?> series, int count, int color, int colorBelowBaseline,
            float lineWidth, float baseline, int orientation, float[] yMapperLine) {
    }

    void drawDataPoints(float[] coords, Series<?> series, int[] indices, int count, int color,
            int colorBelowBaseline, float radius, float[] radii, float pointBaseline, float baseline,
            int orientation, float[] yMapperLine, boolean last) {
    }

    void drawBarColumnFill(float[] vertices, BarColumnSeries<?> series, float[] baselineOffsets, int count,
            int areaColor, int areaColorBelowBaseline, int areaColorGradient, int areaColorGradientBelowBaseline,
            float barWidth, float baseline, int orientation, boolean linesDrawn, float[] yMapperLine) {
    }

    void drawBarColumnLine(float[] vertices, BarColumnSeries<?> series, float[] baselineOffsets, int count,
            int lineColor, int lineColorBelowBaseline, boolean lineAbove, boolean lineBelow, float barWidth,
            float lineWidth, float baseline, int orientation, float[] yMapperLine) {
    }
}
