/*
 * Draws a bar or column series from a flat x,y vertex array and optional per-point baseline
 * offsets, which StackedBarColumnRenderer sizes through the ensure methods and fills before draw
 * runs. draw caches style values through applyStyle, decides whether to fill, stroke or both, and
 * hands the buffers to the drawer. It then zeroes baselineOffsets, so the next pass starts from
 * zero offsets.
 */
package com.rentavan.charts;

import java.util.Arrays;

class BarColumnRenderer extends SeriesRenderer<BarColumnSeries<?>>
{

    float[] fillVertices;
    float[] baselineOffsets; 
    private float barWidth;
    
    private boolean lineShown;
    private int lineColor;
    private float lineWidth;
    
    private int areaColor;
    private int areaColorGradient;
    private int lineColorBelowBaseline;
    private int areaColorBelowBaseline;
    private int areaColorGradientBelowBaseline;

    int vertexCount = 0;
    /**
     * Read once in the constructor, so a later change to the series orientation is not seen here.
     */
    private final int orientation;
    private SeriesStyle.FillStyle fillStyle;


    BarColumnRenderer(BarColumnSeries<?> series)
    {
        super(series);
        orientation = series.orientation.intValue();
    }

    /**
     * Reallocates on any length mismatch, growing or shrinking, and drops the old contents.
     */
    void ensureFillCapacity(int fillArrayCapacity) {
        if (fillVertices == null || fillVertices.length != fillArrayCapacity) {
            fillVertices = new float[fillArrayCapacity];
        }
    }

    void ensureBaselineCapacity(int offsetArrayCapacity) {
        if (baselineOffsets == null || baselineOffsets.length != offsetArrayCapacity) {
            baselineOffsets = new float[offsetArrayCapacity];
        }
    }
    
    @Override
    void draw(SChartGLDrawer drawer, float[] yMapperLine, float pixelDensity)
    {
         if (((BarColumnSeries<?>) series).shouldBeDrawn()) {
            
            applyStyle ((BarColumnSeries<?>)series, pixelDensity);
            
            // Lines need lineShown plus at least one non-zero line colour; a style whose two line
            // colours are both 0 draws no line even when lines are shown.
            final boolean shouldDrawLines = ((lineColor != 0 || lineColorBelowBaseline != 0) && 
                        lineShown);
            
            final boolean shouldFill = fillStyle != SeriesStyle.FillStyle.NONE;
            
            // For any fill other than a gradient, the gradient end colours are set equal to the
            // start colours, which gives a flat fill.
            if (fillStyle != SeriesStyle.FillStyle.GRADIENT) {
                areaColorGradient = areaColor;
                areaColorGradientBelowBaseline = areaColorBelowBaseline;
            }

            final boolean shouldRenderArea;
            
            // With lines but no fill, every area colour is forced to 0 and the fill call is still
            // made, with shouldDrawLines passed along as well.
            if (shouldDrawLines && !shouldFill) {
                areaColor = 0;
                areaColorBelowBaseline = 0;
                areaColorGradient = 0;
                areaColorGradientBelowBaseline = 0;
                shouldRenderArea = true;
            } else {
                shouldRenderArea = shouldFill;
            }
            
            // Draw the fill colour.
            if (shouldRenderArea) {
                drawer.drawBarColumnFill(fillVertices, (BarColumnSeries<?>) series, 
                        baselineOffsets, vertexCount, areaColor, areaColorBelowBaseline, 
                        areaColorGradient, areaColorGradientBelowBaseline, 
                        barWidth, baseline, orientation, shouldDrawLines, yMapperLine);
            }
            
            // Draw the top line and outline if needed.
            if (shouldDrawLines) {
                drawer.drawBarColumnLine(fillVertices, (BarColumnSeries<?>) series, 
                        baselineOffsets, vertexCount, lineColor,
                        lineColorBelowBaseline, (lineColor != 0), (lineColorBelowBaseline != 0), 
                        barWidth, lineWidth, baseline, orientation, yMapperLine);
            }

            // This is null when a series is laid out alone, as StackedBarColumnRenderer.calculate
            // sets it; otherwise clearing means slots the next stacking pass does not write read
            // as zero.
            if (baselineOffsets != null) {
                Arrays.fill(baselineOffsets, 0);
            }
        }
    }

    private void applyStyle(BarColumnSeries<?> currentSeries, double pixelDensity)
    {
        // Use the selected style if the series is selected
        BarColumnSeriesStyle series;
        if(currentSeries.selected) {
            series = ((BarColumnSeriesStyle) currentSeries.selectedStyle);
        }
        else {
            series = ((BarColumnSeriesStyle) currentSeries.style);
        }

        this.barWidth = currentSeries.barWidth;

        this.data = currentSeries.pointData;

        lineColor = series.getLineColor();
        lineWidth = series.getLineWidth();
        areaColor = series.getAreaColor();
        areaColorGradient = series.getAreaColorGradient();
        lineColorBelowBaseline = series.getLineColorBelowBaseline();
        areaColorBelowBaseline = series.getAreaColorBelowBaseline();
        areaColorGradientBelowBaseline = series.getAreaColorGradientBelowBaseline();
        lineShown = series.isLineShown();
        fillStyle = series.getFillStyle();
        // lineWidth is read unscaled from the style and multiplied by pixelDensity last, so 2 at
        // density 1.5 becomes 3; barWidth is taken from the series unscaled.
        lineWidth *= pixelDensity;

    }
}
