package com.rentavan.charts;

import android.graphics.PointF;

/**
 * Utility class to calculate hit-test results for input points.
 */
class HitTester {
    
    private final ChartModel model;
    
    HitTester(ChartModel model) {
        this.model = model;
    }
    
    /**
     * Hit-test for all cartesian series in the model.
     * 
     * @param point Point to test.
     * @param filter Which series to include.
     */
    Series.HitResult hitTest(PointF point, Filter filter) {
        // Stays null when no series passes the checks below, and that null is what the method
        // returns.
        Series.HitResult best = null;

        for (CartesianSeries<?> series : model.getCartesianSeries()) {
            if (series.hidden) {
                continue;
            }
            
            // Hidden series are always skipped first. A null filter throws NullPointerException at
            // this switch.
            switch (filter) {
            case CROSSHAIR_ENABLED:
                if (!series.crosshair.enabled) {
                    continue;
                }
                break;
            case SELECTION_MODE_NOT_NONE:
                if (series.selectionMode == Series.SelectionMode.NONE) {
                    continue;
                }
                break;
            }
            
            // Cartesian hit-tests from here always pass vertical as false, so a point outside a
            // bar never keeps that bar's data point.
            Series.HitResult found = hitTestSeries(series, point, false);
            
            if (found.isCloserThan(best)) {
                best = found;
            }
        }
        
        return best;
    }
    
    /**
     * Calculates if the point given was over a slice of a {@link PieDonutSeries}
     * contained in the model.
     * 
     * The first selectable series whose ring contains the point gives the result.
     * If the angle of the point falls within one of its slices, that slice is
     * set as the data point of the result.
     * 
     * @param point The point in pixel coordinates.
     * @return {@link Series.HitResult} with a pie series selected or null.
     */
    Series.HitResult hitTestPie(PointF point) {
        Series.HitResult result = null;
        
        // get polar coords for the point
        double adjustedX = -(point.x - model.plotArea.bounds.centerX());
        double adjustedY = point.y - model.plotArea.bounds.centerY();
        // compute the maximum radius that a pie series can fill
        double maxRadius = Math.min(model.plotArea.bounds.width(), model.plotArea.bounds.height()) / 2.0;
        // Radius is normalised so 1.0 is the edge of the largest circle centred in the plot area.
        // For example, in a 200x100 area a point 50px right of centre gives maxRadius 50 and
        // radius 1.0.
        float radius = (float) (Math.sqrt(adjustedX * adjustedX + adjustedY * adjustedY) / maxRadius);

        // find the series under the point
        for(Series<?> series:model.seriesList) {
            // if the series isn't enabled for selection then skip it
            if(series.getSelectionMode() == Series.SelectionMode.NONE) {
                continue;
            }
            
            // whole-series selection is not handled here
            if(series.getSelectionMode() == Series.SelectionMode.SERIES) {
                continue;
            }
            
            if (!series.isShown()) continue;
            
            
            // Every shown series that allows point selection must be a PieDonutSeries here, or
            // this cast throws ClassCastException.
            PieDonutSeries pieSeries = (PieDonutSeries) series;
            
            // if the point isn't within the series's radius skip the series
            if(!(pieSeries.getInnerRadius() < radius)) {
                continue;
            }
            
            // use the currently set outer radius
            float outerRadius = pieSeries.getOuterRadius();
            // The larger of the two protrusions is used, so a slice counts as hit whether it is
            // drawn with the normal or the selected style.
            float protrusion = Math.max(
                    ((PieDonutSeriesStyle)pieSeries.selectedStyle).getProtrusion(),
                    ((PieDonutSeriesStyle)pieSeries.style).getProtrusion());
            // The outer edge plus protrusion is inclusive.
            if (!(radius <= (outerRadius + protrusion))) {
                continue;
            }
            
            // initialise the result
            result = new Series.HitResult(pieSeries);
            final int dataPointCount = series.pointData.points.length;
            // A single slice covers the whole ring, so no angle test is needed.
            if(dataPointCount == 1) {
                result.setDataPoint(series.pointData.points[0]);
                break;
            }
            
            boolean found = false;
            PolarCoordinates coords = pieSeries.getCoordinates();
            
            float offset = pieSeries.getRotation();
            float radian = coords.angleOf(adjustedX, adjustedY);

            // compute the angular extents of the data points and find the
            // segment containing the radian
            InternalDataPoint dataPoint;
            PieDonutSlice sliceDataPoint;
            float start, end;
            
            for(int i = 0; i < dataPointCount; i++) {
                dataPoint = series.pointData.points[i];
                sliceDataPoint = (PieDonutSlice) dataPoint;
                start = coords.angleOf(offset, sliceDataPoint.startAngle);
                end = coords.endAngleOf(offset, sliceDataPoint.endAngle);
                
                // Boundaries are exclusive: an angle exactly on a slice edge matches neither
                // neighbouring slice.
                if(end > radian && radian > start) {
                    found = true;
                }
                else if(start > end && (radian > start || end > radian)) {
                    found = true;
                }
                if(found) {
                    result.setDataPoint(sliceDataPoint);
                    break;
                }
            }
            
            // the first series containing the point gives the result
            break;
        }
        
        return result;
    }
    
    /**
     * Hit-test for a single cartesian series.
     *
     * @param series CartesianSeries to test for hit.
     * @param point point location on the screen.
     * @return info about the best hit.
     */
    Series.HitResult hitTestSeries(CartesianSeries<?> series, PointF point, boolean vertical) {
        Series.HitResult result = new Series.HitResult(series);
        // Screen pixels are converted to data values through the series' own axes.
        DoublePoint pointInData = new DoublePoint(series.getXAxis().pixelToValue(point.x), series.getYAxis().pixelToValue(point.y));
        series.hitTest(result, pointInData, vertical);
        return result;
    }

    /**
     * Calculates the distance from point1 to point2 in the given distance mode,
     * relative to the given spans.
     */
    static double distance(DoublePoint point1, DoublePoint point2, DoublePoint spans, CartesianSeries.DistanceMode mode) {
        // Dividing by the spans makes x and y differences comparable across axes with different
        // units. For example, dx 5 over span 10 gives 0.5. A zero span gives an infinite or NaN
        // distance.
        double diffX = (point1.x - point2.x) / spans.x;
        double diffY = (point1.y - point2.y) / spans.y;
        switch (mode) {
            case CROW_FLIES:
                return Math.sqrt((diffX * diffX) + (diffY * diffY));
            case HORIZONTAL:
                return Math.abs(diffX);
            case VERTICAL:
                return Math.abs(diffY);
        }
        // Reached only for a mode not listed above. A null mode throws NullPointerException at the
        // switch instead.
        throw new IllegalStateException(String.format("Bad distance mode %d", mode));
    }

    /**
     * Returns the axis spans of a series, the y span scaled by the aspect ratio of the plot area.
     */
    static DoublePoint spanOf(CartesianSeries<?> series) {
        // Scaling the y span by width/height measures both differences in units of plot width, so
        // equal pixel offsets give equal distances. For example, width 400 and height 200 give
        // ratio 2, and a y span of 10 becomes 20.
        double ratio = (double)series.chart.plotArea.bounds.width() / series.chart.plotArea.bounds.height();
        return new DoublePoint(series.getXAxis().displayedRange.span(), ratio * series.getYAxis().displayedRange.span());
    }

    /**
     * Records the data point of the series nearest to the given point.
     */
    private static void collectNearest(CartesianSeries<?> series, Series.HitResult result, DoublePoint point, boolean vertical) {
        DoublePoint series_spans = spanOf(series);
        // The first finite distance always wins. Strict < keeps the earliest of equal distances,
        // and NaN distances are never chosen.
        double best_distance = Double.MAX_VALUE;
        // A single point is reused for every data point.
        DoublePoint dp_point = new DoublePoint();
        // An empty data set leaves the result untouched.
        for(int i = 0, len = series.pointData.points.length; i < len; i++) {
            InternalDataPoint dp = series.pointData.points[i];
            dp_point.x = dp.x;
            dp_point.y = dp.y;
            double distance = distance(point, dp_point, series_spans, vertical ? series.getVerticalDistanceMode() : series.getDistanceMode());
            if (distance < best_distance) {
                best_distance = distance;
                result.setDistance(distance);
                result.setDataPoint(dp);
            }
        }
    }

    /**
     * Hit-test for a cartesian series: finds the nearest data point and lets
     * the series refine the hit.
     */
    static void hitTestCartesian(CartesianSeries<?> series, Series.HitResult result, DoublePoint point, boolean vertical) {
        collectNearest(series, result, point, vertical);
        // The series refines the hit only when a nearest point was found.
        if (Series.HitResult.hasDataPoint(result)) series.refineHit(result, point);
    }

    /**
     * Hit-test for a bar column series whose bars extend along the x axis.
     */
    static void hitTestBarColumn(BarColumnSeries<?> series, Series.HitResult result, DoublePoint point, boolean vertical) {
        hitTestCartesian(series, result, point, vertical);
        if (Series.HitResult.hasDataPoint(result)) {
            InternalDataPoint dp = result.getDataPoint();
            double width = series.barWidth;
            Rect rect = new Rect();
            // The bar is centred on dp.y across barWidth and runs along x.
            rect.y = dp.y - width / 2;
            rect.height = width;
            double baseline = series.seriesSet.getBaseline(series);
            double value = dp.xValue;
            // For stacked bars the bar ends at dp.x, so it starts at dp.x - xValue. For example,
            // dp.x 7 and xValue 3 give a bar from 4 to 7.
            if (series.stackId != null) {
                if (value < 0.0) {
                    rect.x = dp.x;
                    rect.width = baseline - dp.xValue;
                } else {
                    rect.x = dp.x - dp.xValue;
                    rect.width = value;
                }
            } else if (value < baseline) {
                rect.x = value;
                rect.width = baseline - value;
            } else {
                rect.x = baseline;
                rect.width = value - baseline;
            }
            applyHit(result, point, rect, vertical);
        }
    }

    /**
     * Hit-test for a bar column series whose bars extend along the y axis.
     */
    static void hitTestBarRow(BarColumnSeries<?> series, Series.HitResult result, DoublePoint point, boolean vertical) {
        hitTestCartesian(series, result, point, vertical);
        if (Series.HitResult.hasDataPoint(result)) {
            InternalDataPoint dp = result.getDataPoint();
            double width = series.barWidth;
            Rect rect = new Rect();
            // The bar is centred on dp.x across barWidth and runs along y.
            rect.x = dp.x - width / 2;
            rect.width = width;
            double baseline = series.seriesSet.getBaseline(series);
            double value = dp.yValue;
            // For stacked bars the bar ends at dp.y and starts at dp.y - yValue.
            if (series.stackId != null) {
                if (value < 0.0) {
                    rect.y = dp.y;
                    rect.height = baseline - dp.yValue;
                } else {
                    rect.y = dp.y - dp.yValue;
                    rect.height = value;
                }
            } else if (value < baseline) {
                rect.y = value;
                rect.height = baseline - value;
            } else {
                rect.y = baseline;
                rect.height = value - baseline;
            }
            applyHit(result, point, rect, vertical);
        }
    }

    /**
     * Inside the bar the distance is 0. Outside it, the distance is MAX_VALUE and, unless
     * vertical, the nearest data point is dropped.
     */
    private static void applyHit(Series.HitResult result, DoublePoint point, Rect rect, boolean vertical) {
        if (containsPoint(point, rect)) {
            result.setDistance(0.0);
        } else {
            result.setDistance(Double.MAX_VALUE);
            if (!vertical) {
                result.clearDataPoint();
            }
        }
    }

    private static boolean containsPoint(DoublePoint point, Rect rect) {
        // Edges are inclusive. normalize changes the rect passed in.
        normalize(rect);
        return  rect.x <= point.x && point.x <= rect.x + rect.width &&
                rect.y <= point.y && point.y <= rect.y + rect.height;
    }

    private static void normalize(Rect rect) {
        // A negative extent is flipped. For example, x 5 with width -3 becomes x 2 with width 3.
        if (rect.width < 0.0) {
            rect.x += rect.width;
            rect.width = Math.abs(rect.width);
        }
        if (rect.height < 0.0) {
            rect.y += rect.height;
            rect.height = Math.abs(rect.height);
        }
    }

    /**
     * Which series hitTest considers. Hidden series are skipped regardless.
     */
    enum Filter {
        CROSSHAIR_ENABLED,
        SELECTION_MODE_NOT_NONE;
    }

    /**
     * Mutable rectangle in data values. Width and height may be negative until normalised.
     */
    static class Rect {
        double x, y, width, height;
    }
}
