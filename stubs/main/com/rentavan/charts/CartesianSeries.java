// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.List;

/** A series plotted against an x and a y axis. */
public abstract class CartesianSeries<T extends SeriesStyle> extends Series<T> {
    /** Whether the crosshair tracks this series. */
    static class CrosshairSettings {
        boolean enabled = false;
    }

    SeriesLayoutBase layout;
    Integer stackId;
    Object baseline;
    final CrosshairSettings crosshair = new CrosshairSettings();
    private Axis<?, ?> xAxis, yAxis;
    /** The axis the values are measured on: y for horizontal series, x for vertical ones. */
    Axis<?, ?> valueAxis;
    private int groupIndex;
    private int stackPosition;
    private CartesianSeries<?> previousStacked;

    CartesianSeries(T style, T selectedStyle) {
        super(style, selectedStyle);
    }

    @Override
    void updatePoints() {
        DataAdapter<?, ?> adapter = getDataAdapter();
        if (adapter == null || xAxis == null || yAxis == null) {
            pointData.points = new InternalDataPoint[0];
            return;
        }
        List<? extends Data<?, ?>> data = adapter.getDataPointsForDisplay();
        InternalDataPoint[] points = new InternalDataPoint[data.size()];
        for (int i = 0; i < points.length; i++) {
            Data<?, ?> d = data.get(i);
            InternalDataPoint p = new InternalDataPoint(d);
            p.xValue = xAxis.translatePoint(d.getX());
            p.yValue = yAxis.translatePoint(d.getY());
            if (d instanceof MultiValueDataPoint) {
                MultiValueDataPoint<?, ?> m = (MultiValueDataPoint<?, ?>) d;
                p.values.put("Low", valueAxis.translatePoint(m.getLow()));
                p.values.put("High", valueAxis.translatePoint(m.getHigh()));
                p.values.put("Open", valueAxis.translatePoint(m.getOpen()));
                p.values.put("Close", valueAxis.translatePoint(m.getClose()));
            }
            p.x = p.plotX = p.centreX = p.xValue;
            p.y = p.plotY = p.centreY = p.yValue;
            p.index = i;
            points[i] = p;
        }
        pointData.points = points;
    }

    /** The range of the points on the axis, with the low and high of multi-value points. */
    NumberRange getDataRange(Axis<?, ?> axis) {
        NumberRange range = new NumberRange();
        for (InternalDataPoint p : pointData.points) {
            if (axis == xAxis) {
                range.include(p.x);
            }
            if (axis == yAxis) {
                range.include(p.y);
            }
            if (axis == valueAxis) {
                for (Double value : p.values.values()) {
                    range.include(value);
                }
            }
        }
        return range;
    }

    NumberRange getReverseDataRange(Axis<?, ?> axis) {
        return getDataRange(axis);
    }

    void setStackPosition(int groupIndex, int stackPosition, CartesianSeries<?> previous) {
        this.groupIndex = groupIndex;
        this.stackPosition = stackPosition;
        this.previousStacked = previous;
    }

    int getGroupIndex() {
        return groupIndex;
    }

    CartesianSeries<?> previousStackedSeries() {
        return previousStacked;
    }

    /** Takes the axis as x or y axis by its orientation. */
    void assignAxis(Axis<?, ?> axis) {
        if (axis.orientation == Axis.Orientation.HORIZONTAL) {
            xAxis = axis;
        } else {
            yAxis = axis;
        }
        valueAxis = orientation == Orientation.HORIZONTAL ? yAxis : xAxis;
    }

    /** No call sets a baseline series, so the baseline comes from the axes. */
    boolean hasBaselineSeries() {
        return false;
    }

    CartesianSeries<?> getBaselineSeries() {
        return null;
    }

    Axis<?, ?> getXAxis() {
        return xAxis;
    }

    Axis<?, ?> getYAxis() {
        return yAxis;
    }

    void hitTest(HitResult result, DoublePoint point, boolean vertical) {
        HitTester.hitTestCartesian(this, result, point, vertical);
    }

    DistanceMode getDistanceMode() {
        return DistanceMode.CROW_FLIES;
    }

    DistanceMode getVerticalDistanceMode() {
        return DistanceMode.VERTICAL;
    }

    /** The nearest point stands; series with extents refine it. */
    void refineHit(HitResult result, DoublePoint point) {
    }

    public void setBaseline(Object baseline) {
        this.baseline = baseline;
    }

    /** Stacks this series with the others of its set that have the same id. */
    public void setStackId(Integer stackId) {
        this.stackId = stackId;
        if (seriesSet != null) {
            seriesSet.rebuildGroups();
        }
        if (chart != null) {
            chart.redrawChart();
        }
    }

    public void setCrosshairEnabled(boolean enabled) {
        crosshair.enabled = enabled;
    }

    /** How the distance to a data point is measured in a hit test. */
    enum DistanceMode {
        CROW_FLIES,
        HORIZONTAL,
        VERTICAL
    }
}
