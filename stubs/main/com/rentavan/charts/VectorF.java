// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.PointF;

/** A 2D vector in pixels. */
class VectorF extends PointF {
    VectorF(float x, float y) {
        super(x, y);
    }

    VectorF abs() {
        return new VectorF(Math.abs(x), Math.abs(y));
    }

    /** The vector from a to b. */
    static VectorF between(PointF a, PointF b) {
        return new VectorF(b.x - a.x, b.y - a.y);
    }
}
