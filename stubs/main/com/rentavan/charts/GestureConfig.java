// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.view.ViewConfiguration;

/** Gesture thresholds in pixels, from the platform's view configuration. */
class GestureConfig {
    final float touchSlop;
    final float minPinchSpan;
    final float minFlingVelocity;

    GestureConfig(Context context) {
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minPinchSpan = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
    }
}
