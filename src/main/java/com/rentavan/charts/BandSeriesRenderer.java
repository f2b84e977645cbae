/*
 * Draws a band series from arrays held on this renderer: the high and low line vertex arrays feed
 * one shared fill and two line strips, and the point arrays feed the point markers. ensureBuffers
 * has to run before draw, because draw passes counts taken from data.points.length without
 * checking any array length. draw first calls applyStyle, which picks the normal or selected
 * style, binds data to the series' point data and caches colours, widths and radii; the rest of
 * draw reads only these cached fields. Markers are drawn in four passes when selected points
 * exist, split by selection and by high or low edge, and otherwise in two passes.
 */
package com.rentavan.charts;

class BandSeriesRenderer extends SeriesRenderer<BandSeries>
{
    
    /**
     * draw reads these counts to decide whether normal and selected markers are drawn; this class
     * reads them but never assigns them.
     */
    int pointCount, selectedPointCount;
    
    /**
     * Interleaved x,y pairs for the upper and lower band edges, so each holds twice as many floats
     * as there are points; they serve as both the fill outline and the line strip vertices.
     */
    float[] highLineVertices,
            lowLineVertices;
    /**
     * Interleaved x,y marker positions read by the four-pass path in draw; this class sizes them
     * but never writes into them.
     */
    float[] highPointCoords,
            lowPointCoords, 
            selectedHighPointCoords,
            selectedLowPointCoords;
    /**
     * Per-point marker radii, packed in the same order as the matching index arrays.
     */
    private float[]normalPointValues,
                   highPointValues,
                   lowPointValues;
    
    /**
     * Point indices packed so that slot k belongs to the k-th point drawn in a pass; in the
     * four-pass path the high arrays hold unselected points and the low arrays hold selected
     * points.
     */
    private int[]   normalPointIndices,
                    highPointIndices,
                    lowPointIndices;
    
    private boolean pointsShown, selectedPointsShown;

    /**
     * A colour of 0 is what applyStyle stores for any fill or point colour whose style is hidden.
     */
    private int areaColorNormal;
    private int areaColorInverted;
    private int lineColorHigh;
    private int lineColorLow;
    private float lineWidth;
    private int pointColor;
    private int selectedPointColor;
    private float pointRadius;
    private float selectedPointRadius;
    private int pointColorBelowBaseline;
    private int selectedPointColorBelowBaseline;
    private float pointBaseline;
    private float selectedPointBaseline;
    
    /**
     * Passed straight through to drawBandSeriesFill; this class never changes it.
     */
    int fillMode;
    
    /**
     * Shared zero-length arrays handed to the drawer when it is not performing calculations, so
     * that path allocates nothing.
     */
    private static float[] emptyFloats = new float[0];
    private static int[] emptyInts = new int[0];

    public BandSeriesRenderer(BandSeries series)
    {
        super(series);
    }

    /**
     * Ensures the buffers/arrays are the correct size for the given number of points.
     */
    void ensureBuffers(int numberOfPoints)
    {
        // Ensure the line points buffers are the correct size
        if (highLineVertices == null || highLineVertices.length != 
            numberOfPoints * 2) {

            // Arrays are replaced whenever the length differs, whether the series grew or shrank,
            // and old contents are dropped rather than copied; for 5 points the vertex and
            // coordinate arrays hold 10 floats and the value and index arrays hold 5.
            highLineVertices = new float[numberOfPoints * 2];
        }
        if (lowLineVertices == null || lowLineVertices.length != 
                numberOfPoints * 2) {

            lowLineVertices = new float[numberOfPoints * 2];
        }

        // Ensure the normal point buffers are the correct size
        if (normalPointValues == null || normalPointValues.length != numberOfPoints) {    
            normalPointValues = new float[numberOfPoints];
        }
        if (normalPointIndices == null || normalPointIndices.length != numberOfPoints) {
            normalPointIndices = new int[numberOfPoints];
        }

        // Ensure the highPoint buffers are the correct size
        if (highPointCoords == null || highPointCoords.length != 
                numberOfPoints * 2) {    
            highPointCoords = new float[numberOfPoints * 2];
        }
        if (lowPointCoords == null || lowPointCoords.length != 
                numberOfPoints * 2) {
            lowPointCoords = new float[numberOfPoints * 2];
        }
        if(highPointValues == null || highPointValues.length != numberOfPoints) {
            highPointValues = new float[numberOfPoints];
        }
        if(highPointIndices == null || highPointIndices.length != numberOfPoints) {
            highPointIndices = new int[numberOfPoints];
        }
        if (selectedHighPointCoords == null || selectedHighPointCoords .length != 
                numberOfPoints * 2) {    
            selectedHighPointCoords = new float[numberOfPoints * 2];
        }
        if (selectedLowPointCoords == null || selectedLowPointCoords.length != 
                numberOfPoints * 2) {
            selectedLowPointCoords = new float[numberOfPoints * 2];
        }

        // Ensure the lowPoint buffers are the correct size
        if(lowPointValues == null || lowPointValues.length != numberOfPoints) {
            lowPointValues = new float[numberOfPoints];
        }
        if(lowPointIndices == null || lowPointIndices.length != numberOfPoints) {
            lowPointIndices = new int[numberOfPoints];
        }
    }

    /**
     * Drawing order matters: the fill goes first so both line strips sit on top of it, and markers
     * come last. Counts are in floats, so 3 points give a count of 6.
     */
    @Override
    void draw(SChartGLDrawer drawer, float[] yMapperLine, float pixelDensity) {
        // Early return if nothing to draw
        if(!this.series.shouldBeDrawn()) return;

        // Apply the style, using the selected style if necessary
        applyStyle(this.series, pixelDensity);

        // For band series we only want to draw the fill once, rather than drawing it separately 
        // for the high/low lines. Tell the draw function to draw the fill once over both style's data
        drawer.drawBandSeriesFill(highLineVertices, this.series, lowLineVertices, data.points.length * 
            2, areaColorNormal, areaColorInverted, 
            this.series.orientation.intValue(), fillMode, yMapperLine);

        // Draw the low and high lines
        drawer.drawLineStrip(lowLineVertices, this.series, data.points.length * 
            2, lineColorLow, lineColorLow, lineWidth, 
            baseline, this.series.orientation.intValue(), yMapperLine);
        drawer.drawLineStrip(highLineVertices, this.series, data.points.length * 
            2, lineColorHigh, lineColorHigh, lineWidth, 
            baseline, this.series.orientation.intValue(), yMapperLine);

        // If we have selected points draw these properly
        if(selectedPointCount > 0) {
            // Draw points as 4 seperate draw calls

            // If performing calculations then fill the index and radius buffers
            if(drawer.getPerformCalculations()) {

                // Loop through all normal points and fill their buffers
                if(hasNormalPoints()) {
                    // k advances only for unselected points, packing them densely: for points [A,
                    // B(selected), C], A goes to slot 0, C to slot 1, and B is skipped.
                    for(int i = 0, k = 0; i < data.points.length; i++) {
                        final InternalDataPoint point = data.points[i];
                        
                        if(!point.selected) {
                            writeIndex(k, point, highPointIndices);
                            writeValue(k, point, highPointValues);
                            k++;
                        }
                    }
                }

                // Loop through all selected points and fill their buffers
                if(hasSelectedPoints()) {
                    // The same packing applied to selected points only, so in that example B lands
                    // in slot 0 of lowPointIndices.
                    for(int i = 0, k = 0; i < data.points.length; i++) {
                        final InternalDataPoint point = data.points[i];
                        
                        if(point.selected) {
                            writeIndex(k, point, lowPointIndices);
                            writeValue(k, point, lowPointValues);
                            k++;
                        }
                    }
                }

                // Draw normal points low
                if(hasNormalPoints()) {
                    // The low and high normal passes share highPointIndices and highPointValues
                    // and both draw pointCount points; the low pass uses the below-baseline colour
                    // for both colour arguments. Only the last pass issued gets true as the final
                    // argument: the normal high pass when no selected points are shown, otherwise
                    // the selected high pass.
                    drawer.drawDataPoints(lowPointCoords, this.series, highPointIndices, pointCount * 
                            2, pointColorBelowBaseline, 
                            pointColorBelowBaseline, pointRadius, highPointValues, pointBaseline, 
                            baseline, this.series.orientation.intValue(), yMapperLine, false);
                    // Draw normal points high
                    drawer.drawDataPoints(highPointCoords, this.series, highPointIndices, pointCount * 
                            2, pointColor, pointColor, pointRadius, 
                            highPointValues, pointBaseline, baseline, this.series.orientation.intValue(), yMapperLine, 
                            !hasSelectedPoints());
                }

                // Draw selected points
                if (hasSelectedPoints()) {
                    // draw selected points low
                    drawer.drawDataPoints(this.selectedLowPointCoords, this.series, lowPointIndices, 
                            selectedPointCount * 2, 
                            selectedPointColorBelowBaseline, 
                            selectedPointColorBelowBaseline, selectedPointRadius, lowPointValues,
                            selectedPointBaseline, baseline, this.series.orientation.intValue(), yMapperLine, false);
                    
                    // draw selected points high
                    drawer.drawDataPoints(selectedHighPointCoords, this.series, lowPointIndices, 
                            selectedPointCount * 2, 
                            selectedPointColor, selectedPointColor, 
                            selectedPointRadius, lowPointValues, selectedPointBaseline, baseline, 
                            this.series.orientation.intValue(), yMapperLine, true);
                }
            }
            else { // Otherwise draw without any point data
                // Without calculations the drawer gets empty arrays and a zero count, so only one
                // call is made, whichever kinds of point exist.
                if (hasNormalPoints() || hasSelectedPoints()) {
                    // Draw points
                    drawer.drawDataPoints(emptyFloats, null, emptyInts, 0, 
                            pointColorBelowBaseline, pointColorBelowBaseline, 0,
                            emptyFloats, pointBaseline, 0, this.series.orientation.intValue(), yMapperLine, false);
                }
            }
        }
        // Otherwise draw all points together
        else if(hasNormalPoints()) {    
            // If performing calculations then fill the index and radius buffers
            if(drawer.getPerformCalculations()) {
                // Every point is written in order regardless of its selected flag, so slot k
                // matches point k.
                for(int i = 0, k = 0; i < data.points.length; i++){
                    final InternalDataPoint point = data.points[i];
                    writeIndex(k, point, normalPointIndices);
                    writeValue(k, point, normalPointValues);
                    k++;
                }
            }
            
            // Draw the low and the high points
            drawer.drawDataPoints(lowLineVertices, this.series, normalPointIndices, data.points.length * 
                    2, pointColorBelowBaseline, 
                    pointColorBelowBaseline, pointRadius, normalPointValues, pointBaseline, 
                    baseline, this.series.orientation.intValue(), yMapperLine, true);
            // Both passes share normalPointIndices and normalPointValues and take their marker
            // positions from the line vertex arrays, so the markers sit on the band edges.
            drawer.drawDataPoints(highLineVertices, this.series, normalPointIndices, data.points.length * 
                    2, pointColor, pointColor,  pointRadius, 
                    normalPointValues, pointBaseline, baseline, 
                    this.series.orientation.intValue(), yMapperLine, true);
        }
    }

    /**
     * A radius set on the point wins and is used unscaled; otherwise the style radius, already
     * multiplied by pixel density in applyStyle, is used. At density 2 with a style radius of 4, a
     * point without a radius gets 8, while a point with radius 3 gets 3. A null buffer writes
     * nothing.
     */
    private void writeValue(int pointIndex, InternalDataPoint point, float[] valuesBuffer) {
        if (valuesBuffer != null) {
            // Get the point radius from the data point if present otherwise use radius from style
            final float scaledPointRadius = (float) ((point.radius > 0) ? point.radius : 
                ((point.selected) ? selectedPointRadius : pointRadius));

            // Write it to the point radii buffer
            valuesBuffer[pointIndex] = scaledPointRadius;
        }
    }
    
    /**
     * An index of -1 leaves the slot holding whatever it held before, while the caller still
     * advances k past it.
     */
    private void writeIndex(int pointIndex, InternalDataPoint point, int[] indicesBuffer) {
        // Points without an index are skipped
        if (point.index != -1) {
            indicesBuffer[pointIndex] = point.index;
        }
    }
    
    /**
     * True only when the style shows points and pointCount is positive.
     */
    private boolean hasNormalPoints() {
        return (pointsShown && pointCount > 0);
    }
    
    private boolean hasSelectedPoints() {
        return (selectedPointsShown && selectedPointCount > 0);
    }

    /**
     * Must run before the drawing steps in draw, because it also sets data, which draw reads
     * through data.points.
     */
    private void applyStyle(BandSeries currentSeries, double pixelDensity)
    {
        // Use the selected style if the series is selected
        BandSeriesStyle series;
        
        if(currentSeries.selected) {
            series = ((BandSeriesStyle)currentSeries.selectedStyle);
        }
        else {
            series = ((BandSeriesStyle)currentSeries.style);
        }
        
        this.data = currentSeries.pointData;

        this.pointsShown = series.getPointStyle().arePointsShown();
        this.selectedPointsShown = series.getSelectedPointStyle().arePointsShown();
        this.lineColorHigh = series.getLineColorHigh();
        this.lineColorLow = series.getLineColorLow();
        // A hidden fill gives 0 for both area colours, but draw still makes the fill call.
        this.areaColorNormal = (series.isFillShown()) ? series.getAreaColorNormal() : 0;
        this.areaColorInverted = (series.isFillShown()) ? series.getAreaColorInverted() : 0;
        // Line width and both radii are multiplied by pixelDensity, so a width of 1.5 at density 2
        // becomes 3; both baselines are copied unscaled.
        this.lineWidth = series.getLineWidth() * (float) pixelDensity;
        this.pointColor = (series.getPointStyle().arePointsShown()) ? series.getPointStyle().
            getColor() : 0;
        this.pointColorBelowBaseline = (series.getPointStyle().arePointsShown()) ? series.
            getPointStyle().getColorBelowBaseline() : 0;
        this.pointRadius = series.getPointStyle().getRadius() * (float) pixelDensity;
        this.pointBaseline = series.getPointStyle().baseline();
        this.selectedPointColor = (series.getSelectedPointStyle().arePointsShown()) ? series.
            getSelectedPointStyle().getColor() : 0;
        this.selectedPointColorBelowBaseline = (series.getSelectedPointStyle().arePointsShown()) ? 
            series.getSelectedPointStyle().getColorBelowBaseline() : 0;
        this.selectedPointRadius = series.getSelectedPointStyle().getRadius() * (float) pixelDensity;
        this.selectedPointBaseline = series.getSelectedPointStyle().baseline();
    }
}
