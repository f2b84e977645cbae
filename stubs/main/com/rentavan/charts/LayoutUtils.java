// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.view.View;
import android.view.ViewGroup;

/** Size helpers for the legend. */
final class LayoutUtils {
    private LayoutUtils() {
    }

    /** Measured width plus horizontal margins. */
    static int getTotalWidth(View view) {
        int width = view.getMeasuredWidth();
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            width += p.leftMargin + p.rightMargin;
        }
        return width;
    }

    /** Measured height plus vertical margins. */
    static int getTotalHeight(View view) {
        int height = view.getMeasuredHeight();
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            height += p.topMargin + p.bottomMargin;
        }
        return height;
    }

    /** Density-independent pixels to pixels, rounded. */
    static int toPixels(float density, float dip) {
        return Math.round(density * dip);
    }
}
