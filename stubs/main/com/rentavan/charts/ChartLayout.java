// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.ViewGroup;

/** The chart's layout view as its layers see it (the layout view w is one). */
abstract class ChartLayout extends ViewGroup {
    final ChartModel chart;
    /** The plot area inside the axes, relative to this view. */
    final Rect plotBounds = new Rect();

    ChartLayout(Context context, ChartModel chart) {
        super(context);
        this.chart = chart;
    }

    abstract void a(Canvas canvas);

    abstract void b(Canvas canvas);

    abstract void c(Canvas canvas);

    void drawAxes(Canvas canvas) {
        a(canvas);
    }

    void drawSeries(Canvas canvas) {
        b(canvas);
    }

    void drawCrosshair(Canvas canvas) {
        c(canvas);
    }
}
