// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;

/** A colour split into red, green, blue and alpha fractions (b, c, d, e) for GL. */
class ah {
    final float b, c, d, e;

    ah(int color) {
        b = Color.red(color) / 255f;
        c = Color.green(color) / 255f;
        d = Color.blue(color) / 255f;
        e = Color.alpha(color) / 255f;
    }
}
