/*
 * Turns a band series' points into the renderer's coordinate buffers. Every point is written into
 * the high and low line vertex arrays at its own index, and also into either the selected or the
 * unselected high/low point arrays, packed by a running count. While doing so it counts how often
 * the high line crosses the low line, stored as fillMode. calculate zeroes the renderer counters
 * itself, so it can be rerun on the same renderer.
 */
package com.rentavan.charts;

class BandSeriesLayout extends SeriesLayoutBase {

    BandSeriesLayout(final BandSeries series) {
        super(false, series);
    }

    @Override
    void calculate() {
        final BandSeriesRenderer renderer = (BandSeriesRenderer) series.renderer;

        // The counters are zeroed before the loop because they double as insertion indices into
        // the selected and unselected point arrays.
        renderer.fillMode = 0;
        renderer.selectedPointCount = 0;
        renderer.pointCount = 0;

        renderer.ensureBuffers(series.pointData.points.length);

        boolean highStartPresent = true;
        // Example of fillMode: high/low pairs (5,3), (2,4), (6,1) start with highStartPresent
        // true, flip to false at the second point and back at the third, giving fillMode 2; equal
        // values count as high on top.
        for (int x = 0; x < series.pointData.points.length; x++) {
            final InternalDataPoint point = series.pointData.points[x];

            this.fillPoint(x, point, renderer.highLineVertices, renderer.lowLineVertices, renderer);

            if (point.selected) {
                this.fillPoint(renderer.selectedPointCount, point, renderer.selectedHighPointCoords,
                        renderer.selectedLowPointCoords, renderer);
                renderer.selectedPointCount++;
            } else {
                this.fillPoint(renderer.pointCount, point, renderer.highPointCoords,
                        renderer.lowPointCoords, renderer);
                renderer.pointCount++;
            }

            // Index of the value coordinate (High or Low) for point x: the second float of its
            // pair when horizontal, the first when vertical.
            final int pos = offsetForOrientation(x << 1);
            if (x > 0) {

                // For fill mode changes, note the high presence of the left and right pairs
                if (renderer.highLineVertices[pos] >= renderer.lowLineVertices[pos]) {
                    if (!highStartPresent) {
                        highStartPresent = true;
                        renderer.fillMode++;
                    }
                } else {
                    if (highStartPresent) {
                        highStartPresent = false;
                        renderer.fillMode++;
                    }
                }
            } else {
                highStartPresent = renderer.highLineVertices[pos] >= renderer.lowLineVertices[pos];
            }
        }
    }

    private int offsetForOrientation(final int pos) {
        return series.orientation == Series.Orientation.HORIZONTAL ? pos + 1 : pos;
    }

    private void fillPoint(final int insertPos,
                           final InternalDataPoint point,
                           final float[] highCoords,
                           final float[] lowCoords,
                           final BandSeriesRenderer renderer) {

        // Each point takes two floats, x then value when horizontal and value then x when
        // vertical; the centre is the High/Low midpoint on the value axis and x on the other.
        final int pos = insertPos << 1;

        if (series.orientation == Series.Orientation.VERTICAL) {
            highCoords[pos + 1] = (float) point.x;
            highCoords[pos] = point.values.get("High").floatValue();
            lowCoords[pos + 1] = (float) point.x;
            lowCoords[pos] = point.values.get("Low").floatValue();
            point.centreX = (point.values.get("High").doubleValue() +
                    point.values.get("Low").doubleValue()) / 2d;
            point.centreY = point.x;
        } else {
            highCoords[pos] = (float) point.x;
            highCoords[pos + 1] = point.values.get("High").floatValue();
            lowCoords[pos] = (float) point.x;
            lowCoords[pos + 1] = point.values.get("Low").floatValue();
            point.centreX = point.x;
            point.centreY = (point.values.get("High").doubleValue() +
                    point.values.get("Low").doubleValue()) / 2d;
        }
    }
}
