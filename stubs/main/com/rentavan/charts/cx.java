// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.util.Log;

/** The library's log. */
final class cx {
    private cx() {
    }

    static void c(String message) {
        Log.e("ShinobiChart", message);
    }
}
