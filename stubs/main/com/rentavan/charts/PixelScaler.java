// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Moves a pixel position by a size given in density-independent pixels. */
final class PixelScaler {
    private PixelScaler() {
    }

    static int offset(float density, int basePoint, float size) {
        return basePoint + Math.round(size * density);
    }
}
