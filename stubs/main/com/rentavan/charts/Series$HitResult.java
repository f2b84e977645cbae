// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** The nearest data point of a series found by a hit test, and its distance. */
class Series$HitResult {
    final Series<?> series;
    private InternalDataPoint dataPoint;
    private double distance = Double.MAX_VALUE;

    Series$HitResult(Series<?> series) {
        this.series = series;
    }

    /** True when this result has a point and the other has none or is farther. */
    boolean isCloserThan(Series$HitResult other) {
        if (dataPoint == null) {
            return false;
        }
        return other == null || other.dataPoint == null || distance < other.distance;
    }

    void setDataPoint(InternalDataPoint dataPoint) {
        this.dataPoint = dataPoint;
    }

    InternalDataPoint getDataPoint() {
        return dataPoint;
    }

    void setDistance(double distance) {
        this.distance = distance;
    }

    void clearDataPoint() {
        dataPoint = null;
    }

    static boolean hasDataPoint(Series$HitResult result) {
        return result != null && result.dataPoint != null;
    }
}
