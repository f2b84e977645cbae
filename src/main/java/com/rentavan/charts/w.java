/*
 * Chart container view that stacks three children: a background layer k, the plot view i_2 and a
 * gesture overlay j, which holds tooltips, foreground annotations and gesture listeners. a()
 * creates these children and must run before measuring, layout or any method that uses k, j or
 * i_2. During onMeasure it measures the axis titles, gives each axis its length, stacks the axes
 * outwards and sums their extents into the margins e, d, f and c. onLayout then turns those
 * margins into the plot rectangle b, which the drawing methods pass to the axes, the series and
 * the crosshair. While b is empty, the children are not laid out and nothing is drawn.
 */
package com.rentavan.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
class w extends ChartLayout {

    /**
     * Chart model. Its axis groups e and f, its series list and its crosshair drive measuring,
     * layout and drawing.
     */
    final ChartModel a_3;
    /**
     * The plot area is the rect inside the axes, this is where the series are plotted.
     * It is relative to the boundaries of this view.
     */
    final Rect b = plotBounds;
    // Width and height of the plot area.
    int g;
    /**
     * Set in onMeasure to the measured height minus the top and bottom axis space d and c.
     */
    int h;
    // Space taken by the axes on the left, top, right and bottom.
    int e;
    /**
     * Filled by k(). e and f come from the NORMAL and REVERSE axes of group f, and d and c from
     * the REVERSE and NORMAL axes of group e. onLayout insets b by e on the left, d on top, f on
     * the right and c at the bottom.
     */
    int d;
    int f;
    int c;

    // Background layer, foreground layer (tooltips, annotations, gestures) and plot area.
    private PlotBackgroundView k;
    private GestureOverlayView j;
    private bw i_2;


    /**
     * Only stores the model. The child views exist only after a() has been called.
     */
    w(Context context, ChartModel chart) {
        super(context, chart);
        this.a_3 = chart;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // Measures and sizes the axes and sets the margins e, d, f and c, which the next two lines
        // need.
        a(width, height);

        // Example: a 400 by 300 view with e = 40, f = 0, d = 10 and c = 30 gives a plot area of
        // 360 by 260.
        g = width - e - f;
        h = height - d - c;

        // The overlay and background are measured at the full view size, matching the full-size
        // box that onLayout gives them.
        int widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        j.measure(widthSpec, heightSpec);
        k.measure(widthSpec, heightSpec);
    }

    /**
     * Titles are measured with AT_MOST specs, so they may take up to the whole view. A zero width
     * or height skips that group's per-axis pass, but the stacking and margin sums at the end
     * still run.
     */
    private void a(int width, int height) {
        int xMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        int yMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);

        if(width > 0) {
            for (int i = 0; i < a_3.e.a.length; i++) {
                Axis axis = a_3.e.a[i];
                a(axis, xMeasureSpec, yMeasureSpec);
                // Axes of group e take their length from the width, and axes of group f from the
                // height.
                axis.d(width);
                axis.a(true);
            }
        }

        if(height > 0) {
            for (int i = 0; i < a_3.f.a.length; i++) {
                Axis axis = a_3.f.a[i];
                a(axis, xMeasureSpec, yMeasureSpec);
                axis.d(height);
                axis.a(true);
            }
        }

        a(a_3.e);
        a(a_3.f);
        k();
    }

    /**
     * Only titles that exist and are not GONE are measured, with no extra used space.
     */
    private void a(Axis<?, ?> axis, int xMeasureSpec, int yMeasureSpec) {
        Title title = axis.t();
        if (title != null && title.getVisibility() != GONE) {
            measureChildWithMargins(title, xMeasureSpec, 0, yMeasureSpec, 0);
        }
    }

    /* Stack the axes of a group outwards, each one offset by the sizes of the axes before it on the same side */

    private static void a(AxisGroup axes) {
        // A group for which b() is false is left unchanged.
        if (!axes.b()) {
            return;
        }

        // low moves negative for REVERSE axes and high moves positive for NORMAL ones. The axis
        // from axes.a() only advances a counter and gets no h here.
        int low = 0;
        int high = 0;
        Axis axis = axes.a();
        if (axis.position == Axis.Position.REVERSE) {
            low -= axis.extent;
        } else {
            high += axis.extent;
        }
        // Starts at index 1. Example: if axes.a() is NORMAL with extent 30 and entries 1 and 2 are
        // NORMAL with extent 20 and REVERSE with extent 15, entry 1 gets h = 30 and entry 2 gets h
        // = 0.
        for (int i = 1; i < axes.a.length; i++) {
            axis = axes.a[i];
            if (axis.position == Axis.Position.REVERSE) {
                axis.h = low;
                low -= axis.extent;
            } else {
                axis.h = high;
                high += axis.extent;
            }
        }
    }

    /**
     * Called when the chart's view is laid out.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {

        // An inverted box is ignored, which leaves b and the children as they were.
        if (left > right) {
            return;
        }
        if (top > bottom) {
            return;
        }

        // b starts as the whole view in local coordinates and is then inset by the margins from
        // onMeasure. For the 400 by 300 example, b becomes (40, 10, 400, 270).
        b.set(0, 0, right - left, bottom - top);

        b.left += e;
        b.top += d;
        b.right -= f;
        b.bottom -= c;

        if (!b.isEmpty()) {
            m();

            k.layout(0, 0, right - left, bottom - top);

            at.b(i_2.a(), b);

            j.setOffsetX(-e);
            j.setOffsetY(-d);

            // Axes are laid out only while a_3.f() is true.
            if(a_3.f()) {
                a(left, top, right, bottom);
            }
            f();

            j.layout(0, 0, right - left, bottom - top);
        }
    }

    private void m() {
        Crosshair crosshair = this.a_3.h;
        if (crosshair != null && crosshair.isActive()) {
            crosshair.g();
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        if (!b.isEmpty()) {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * Applies the style's colors to the background layer and the plot view, then calls v() on
     * every x and y axis.
     */
    void a(ChartStyle style) {
        // Chart background
        k.setBackgroundColor(style.getCanvasBackgroundColor());
        a.a(this, null);

        a.a(j, null);

        i_2.setBackgroundColor(style.getPlotAreaBackgroundColor());
        i_2.a(style.d());
        i_2.a(style.e());

        for(Axis axis : a_3.getAllXAxes()) {
            axis.v();
        }
        for(Axis axis : a_3.getAllYAxes()) {
            axis.v();
        }
    }

    /**
     * Creates the children in stacking order: background, then plot view, then overlay. It must
     * run before onMeasure, which measures j and k.
     */
    void a() {
        k = new PlotBackgroundView(getContext(), this);
        k.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(k);

        i_2 = n();

        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        i_2.setLayoutParams(params);
        addView(i_2.a());

        j = new GestureOverlayView(getContext(), this);
        j.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addView(j);
    }

    private bw n() {
        return a.a(getContext(), a_3);
    }

    /**
     * Does nothing unless a_3.l() or a_3.f() is true. Otherwise it invalidates every layer,
     * requests layout, updates an active crosshair and redraws the plot area.
     */
    void b() {
        if (a_3.l() || a_3.f()) {
            invalidate();
            requestLayout();

            Crosshair crosshair = a_3.h;
            if (crosshair != null && crosshair.isActive()) {
                crosshair.c();
            }

            a_3.plotArea.redraw();
        }
    }

    /**
     * Also invalidates the background and overlay. The null checks in c() and d() allow this call
     * before a() has created them.
     */
    @Override
    public void invalidate() {
        super.invalidate();
        c();
        d();
    }

    void c() {
        if (k != null) {
            k.invalidate();
        }
    }

    void d() {
        if (j != null) {
            j.invalidate();
        }
    }

    public void e() {
        i_2.f();
    }

    void f() {
        i_2.e();
    }

    void g() {
        if (j != null) {
            j.forceLayout();
        }
    }

    void h() {
        if (k != null) {
            k.forceLayout();
        }
    }

    void i() {
        i_2.c();
    }

    void j() {
        i_2.b();
    }

    /**
     * Called at the end of a(int, int), after every axis has been sized and stacked.
     */
    void k() {
        c = AxisLayout.sumAxisSize(a_3.e, Axis.Position.NORMAL);
        d = AxisLayout.sumAxisSize(a_3.e, Axis.Position.REVERSE);
        e = AxisLayout.sumAxisSize(a_3.f, Axis.Position.NORMAL);
        f = AxisLayout.sumAxisSize(a_3.f, Axis.Position.REVERSE);
    }

    /**
     * Each axis draws against the plot rectangle b, first group e and then group f.
     */
    void a(Canvas canvas) {
        for (int i = 0; i < a_3.e.a.length; i++) {
            a_3.e.a[i].a(canvas, b);
        }
        for (int i = 0; i < a_3.f.a.length; i++) {
            a_3.f.a[i].a(canvas, b);
        }
    }

    /**
     * Hidden series are skipped.
     */
    void b(Canvas canvas) {
        for (Series s : a_3.seriesList) {
            if (!s.hidden) {
                s.a(canvas, b);
            }
        }
    }

    /**
     * The crosshair is drawn only while its state is SHOWN and a_3.l() is false.
     */
    void c(Canvas canvas) {
        Crosshair crosshair = this.a_3.h;
        if (crosshair != null) {
            if (!a_3.l() && crosshair.a_3 == Crosshair.a.SHOWN) {
                crosshair.b(canvas, b);
            }
        }
    }

    void a(ShinobiChart.OnGestureListener listener) {
        j.addGestureListener(listener);
    }

    void b(ShinobiChart.OnGestureListener listener) {
        j.removeGestureListener(listener);
    }

    void c(ShinobiChart.OnGestureListener listener) {
        j.addTouchListener(listener);
    }

    void d(ShinobiChart.OnGestureListener listener) {
        j.removeTouchListener(listener);
    }

    /**
     * Passes every axis the plot rectangle together with the full view width and height.
     */
    private void a(int left, int top, int right, int bottom) {
        int chartWidth = right - left;
        int chartHeight = bottom - top;

        for (int i = 0; i < a_3.e.a.length; i++) {
            a_3.e.a[i].a(b, chartWidth, chartHeight);
        }
        for (int i = 0; i < a_3.f.a.length; i++) {
            a_3.f.a[i].a(b, chartWidth, chartHeight);
        }
    }

    void a(Tooltip tooltip) {
        j.addView(tooltip);
    }

    void b(Tooltip tooltip) {
        j.removeView(tooltip);
    }

    void a(View annotation, Annotation.Position position) {
        // decide whether to add annotation to the foreground or background layer
        if (position == Annotation.Position.BEHIND_DATA) {
            // BEHIND_DATA annotations sit below the plot view. Every other position goes above it,
            // in the overlay.
            k.addView(annotation);
        } else {
            j.addView(annotation);
        }
    }

    /**
     * Must receive the same position that was used when adding, or the view is removed from the
     * wrong layer.
     */
    void b(View annotation, Annotation.Position position) {
        if (position == Annotation.Position.BEHIND_DATA) {
            k.removeView(annotation);
        } else {
            j.removeView(annotation);
        }
    }

    void l() {
        i_2.b_();
    }

    public void a(Bitmap bitmap) {
        k.setPendingBitmap(bitmap);
    }
}
