// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Slices of a ring; radii are fractions of the largest circle in the plot area. */
class PieDonutSeries extends Series<PieDonutSeriesStyle> {
    private final PolarCoordinates coordinates = new PolarCoordinates();
    private float innerRadius = 0f;
    private float outerRadius = 1f;
    private float rotation = 0f;

    PieDonutSeries() {
        super(new PieDonutSeriesStyle(), new PieDonutSeriesStyle());
        renderer = new SeriesRenderer<PieDonutSeries>(this);
    }

    /** Each point becomes a slice whose angle is its share of the total y. */
    @Override
    void updatePoints() {
        DataAdapter<?, ?> adapter = getDataAdapter();
        int n = adapter == null ? 0 : adapter.size();
        double total = 0;
        for (int i = 0; i < n; i++) {
            total += ((Number) adapter.get(i).getY()).doubleValue();
        }
        InternalDataPoint[] points = new InternalDataPoint[n];
        float angle = 0f;
        for (int i = 0; i < n; i++) {
            PieDonutSlice slice = new PieDonutSlice(adapter.get(i));
            slice.y = slice.yValue = ((Number) adapter.get(i).getY()).doubleValue();
            slice.index = i;
            slice.startAngle = angle;
            angle += (float) (2 * Math.PI * slice.y / total);
            slice.endAngle = angle;
            points[i] = slice;
        }
        pointData.points = points;
    }

    float getInnerRadius() { return innerRadius; }
    float getOuterRadius() { return outerRadius; }
    PolarCoordinates getCoordinates() { return coordinates; }
    float getRotation() { return rotation; }
}
