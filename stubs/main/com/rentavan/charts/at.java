// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Rect;
import android.view.View;

/** Layout helper of the chart's layout view (w). */
final class at {
    private at() {
    }

    /** Lays a view out over a rect. */
    static void b(View view, Rect rect) {
        view.layout(rect.left, rect.top, rect.right, rect.bottom);
    }
}
