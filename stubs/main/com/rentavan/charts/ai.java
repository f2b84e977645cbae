// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.util.DisplayMetrics;

/** The renderer's projection: pixel-to-clip scale and the display density. */
class ai {
    /** Pixel-to-clip scale of x and y, handed to the drawer. */
    final float[] yMapperLine = new float[2];
    float density = 1f;

    ai() {
    }

    /** Sets the scale of the projection. */
    void a(float scaleX, float scaleY, DisplayMetrics metrics) {
        yMapperLine[0] = scaleX;
        yMapperLine[1] = scaleY;
        density = metrics.density;
    }

    /** Releases the projection. */
    void e() {
        yMapperLine[0] = 0;
        yMapperLine[1] = 0;
    }
}
