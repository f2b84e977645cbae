// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The chart's view. The GL renderer is not rebuilt: this is a plain view that draws the chart's
 * background and plot area colours; the chart behind it (getShinobiChart) holds the data, axes and
 * ranges, and touches on it pan, zoom and track the crosshair.
 */
public class ChartView extends FrameLayout {
    private final ChartModel chart;
    private final TouchEventHandler touchHandler;
    private final Paint paint = new Paint();

    public ChartView(Context context) {
        super(context);
        setWillNotDraw(false);
        chart = new ChartModel(context, this);
        touchHandler = new TouchEventHandler(chart, chart.gestureDispatcher);
    }

    public ShinobiChart getShinobiChart() {
        return chart;
    }

    /** Resumes drawing; a plain view has nothing to restart. */
    public void onResume() {
    }

    /** Pauses drawing; a plain view has nothing to stop. */
    public void onPause() {
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        chart.plotArea.bounds.set(getPaddingLeft(), getPaddingTop(), right - left - getPaddingRight(),
                bottom - top - getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(chart.getStyle().getBackgroundColor());
        paint.setColor(chart.getStyle().getCanvasBackgroundColor());
        canvas.drawRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom(), paint);
        paint.setColor(chart.getStyle().getPlotAreaBackgroundColor());
        canvas.drawRect(chart.plotArea.bounds, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouchEvent(event) || super.onTouchEvent(event);
    }
}
