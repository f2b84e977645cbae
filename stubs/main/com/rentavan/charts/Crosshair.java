// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Canvas;
import android.graphics.Rect;

/** The crosshair: tracks the data point nearest a touch and shows it in its tooltip. */
public class Crosshair {
    enum a { HIDDEN, SHOWN }

    /** Shown or hidden. */
    a a_3 = a.HIDDEN;
    private final CrosshairStyle style = new CrosshairStyle();
    final Tooltip tooltip;
    /** The tracked point and the one before it. */
    InternalDataPoint current, previous;

    Crosshair(Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public CrosshairStyle getStyle() {
        return style;
    }

    boolean isActive() {
        return a_3 == a.SHOWN;
    }

    /** Re-places the tooltip after a layout. */
    void g() {
        tooltip.requestLayout();
    }

    /** Redraws the tooltip after a chart redraw. */
    void c() {
        tooltip.invalidate();
    }

    /** Draws the crosshair lines; the renderer is not rebuilt, so nothing is drawn. */
    void b(Canvas canvas, Rect plotBounds) {
    }
}
