// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.view.View;
import android.view.ViewGroup;

/** The plot area view the chart's layout view (w) hosts. */
interface bw {
    /** The view itself. */
    View a();

    void setBackgroundColor(int color);

    void setLayoutParams(ViewGroup.LayoutParams params);

    /** Border colour. */
    void a(int color);

    /** Border width. */
    void a(float width);

    /** Pauses drawing. */
    void b();

    /** Resumes drawing. */
    void c();

    /** Redraws after a layout. */
    void e();

    /** Redraws now. */
    void f();

    /** Requests a snapshot of the next frame. */
    void b_();
}
