/*
 * Layer in front of the plot that routes touches to a TouchEventHandler, which shares its
 * GestureDispatcher with the listener methods here. It also measures and lays out the front layer
 * and in-front-of-data annotations against the chart's plot bounds, and draws the series and the
 * crosshair clipped to those bounds. The offsets set through setOffsetX and setOffsetY shift every
 * touch event before it is handled.
 */
package com.rentavan.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.ViewGroup;

@SuppressLint("ViewConstructor")
class GestureOverlayView extends ViewGroup {
    final ChartLayout chart;
    private final GestureDispatcher gestureDispatcher;
    private final TouchEventHandler touchHandler;
    private float offsetX = 0.0f;
    private float offsetY = 0.0f;
    
    GestureOverlayView(Context context, ChartLayout layout) {
        super(context);
        // ViewGroup skips onDraw by default; without this call the series and the crosshair would
        // never be drawn.
        setWillNotDraw(false);
        chart = layout;
        gestureDispatcher = new GestureDispatcher(chart.chart);
        touchHandler = new TouchEventHandler(chart.chart, gestureDispatcher);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The event is shifted in place, so the offset also applies to super.onTouchEvent when the
        // handler declines the event.
        event.offsetLocation(offsetX, offsetY);

        return touchHandler.handleTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Let the superclass measure first.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Children get the view's size as an upper bound rather than an exact size, so annotations
        // can measure smaller than the view.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Convert into at-most specs.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST);
        // Decide how to lay annotations out.
        if (chart.chart.frontLayer != null) {
            chart.chart.frontLayer.measureLayer(widthMeasureSpec, heightMeasureSpec);        
        }
        chart.chart.annotationsManager.measureAnnotations(widthMeasureSpec, heightMeasureSpec, Annotation.Position.IN_FRONT_OF_DATA);    
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Annotations lay out.
        if (chart.chart.frontLayer != null) {
            // Children are placed within plotBounds, not within the left, top, right and bottom
            // passed in, so plotBounds must be current before layout.
            chart.chart.frontLayer.layoutLayer(chart.plotBounds.left,
                    chart.plotBounds.top,
                    chart.plotBounds.right,
                    chart.plotBounds.bottom);
        }
        chart.chart.annotationsManager.layoutAnnotations(chart.plotBounds.left,
                chart.plotBounds.top,
                chart.plotBounds.right,
                chart.plotBounds.bottom,
                Annotation.Position.IN_FRONT_OF_DATA);
    }
    
    /**
     * The crosshair is drawn after the series so it appears on top of them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        
        // Clip all subsequent drawing operations to the bounds of the plot area.
        canvas.clipRect(chart.plotBounds);
        // Draw all series.
        chart.drawSeries(canvas);
        // Draw the crosshair.
        chart.drawCrosshair(canvas);
    }
    
    void addGestureListener(ShinobiChart.OnGestureListener newListener) {
        gestureDispatcher.addGestureListener(newListener);
    }

    void removeGestureListener(ShinobiChart.OnGestureListener newListener) {
        gestureDispatcher.removeGestureListener(newListener);
    }
    
    void addTouchListener(ShinobiChart.OnGestureListener newListener) {
        gestureDispatcher.addTouchListener(newListener);
    }
    
    void removeTouchListener(ShinobiChart.OnGestureListener newListener) {
        gestureDispatcher.removeTouchListener(newListener);
    }
    
    void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }
    
    void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}
