/*
 * Layer behind the series that paints the plot background and the axes, and measures and lays out
 * the behind-data annotations against the chart's plot bounds. A bitmap handed to setPendingBitmap
 * is painted over the plot after the normal drawing, then released.
 */
package com.rentavan.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
class PlotBackgroundView extends ViewGroup {
    final ChartLayout chart;
    private final Paint backgroundPaint = new Paint();
    private Bitmap pendingBitmap;

    PlotBackgroundView(Context context, ChartLayout layout) {
        super(context);
        setWillNotDraw(false);
        chart = layout;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the superclass measure first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Sizes become AT_MOST limits, so behind-data annotations may measure smaller than the
        // view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Convert into at-most specs.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // Decide how to lay annotations out.
        chart.chart.annotationsManager.measureAnnotations(widthMeasureSpec, heightMeasureSpec, Annotation.Position.BEHIND_DATA);
    }

    /**
     * Annotations are placed within plotBounds, and the bounds passed in are ignored.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Annotations lay out.
        chart.chart.annotationsManager.layoutAnnotations(chart.plotBounds.left,
                chart.plotBounds.top,
                chart.plotBounds.right,
                chart.plotBounds.bottom,
                Annotation.Position.BEHIND_DATA);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        // Draw the background (which clears away the previous frame).
        backgroundPaint.setColor(chart.chart.getStyle().getPlotAreaBackgroundColor());
        canvas.drawRect(chart.plotBounds, backgroundPaint);
        // Draw the axes.
        chart.drawAxes(canvas);
        // Clip all subsequent drawing operations to the bounds of the plot area.
        canvas.clipRect(chart.plotBounds); 
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // The bitmap is stretched to plotBounds after onDraw and the children have drawn, and the
        // reference is cleared so it appears in one draw only.
        if (pendingBitmap != null) {
            
            canvas.drawBitmap(pendingBitmap, null, chart.plotBounds, backgroundPaint);
            pendingBitmap = null;
        }
    }
    
    void setPendingBitmap(Bitmap bitmap) {
        pendingBitmap = bitmap;
    }
}
