// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The chart's view. The GL renderer is not rebuilt: this is a plain view that draws on its Canvas
 * the chart's background and plot area colours and, scaled to each axis' displayed range within
 * the plot area, the series: lines, candlesticks (a wick in the stick colour, a body in the rising
 * or falling colour) and column fills; no axes, labels or gradients. The chart behind it
 * (getShinobiChart) holds the data, axes and ranges, and touches on it pan, zoom and track the
 * crosshair.
 */
public class ChartView extends FrameLayout {
    /** Line series have no colour in their style: they are drawn in this one. */
    private static final int LINE_COLOR = Color.rgb(31, 119, 180);
    private final ChartModel chart;
    private final TouchEventHandler touchHandler;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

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

    /** Like a GL view, the chart takes the room its parent offers when asked to wrap its content. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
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
        canvas.save();
        canvas.clipRect(chart.plotArea.bounds);
        for (CartesianSeries<?> series : chart.getCartesianSeries()) {
            if (series.shouldBeDrawn()) {
                drawSeries(canvas, series);
            }
        }
        canvas.restore();
    }

    /**
     * Draws a series from its points' double values, not through the tree's renderers: their float
     * vertices hold dates in milliseconds only to about two minutes.
     */
    private void drawSeries(Canvas canvas, CartesianSeries<?> series) {
        Axis<?, ?> x = series.getXAxis();
        Axis<?, ?> y = series.getYAxis();
        InternalDataPoint[] points = series.pointData.points;
        float density = getResources().getDisplayMetrics().density;
        if (series instanceof BarColumnSeries) {
            BarColumnSeries<?> columns = (BarColumnSeries<?>) series;
            BarColumnRenderer renderer = (BarColumnRenderer) columns.renderer;
            paint.setColor(((BarColumnSeriesStyle) columns.style).getAreaColor());
            for (int i = 0; i < points.length; i++) {
                double bottom = renderer.baselineOffsets != null ? renderer.baselineOffsets[i] : renderer.baseline;
                canvas.drawRect(x.valueToPixel(points[i].plotX - columns.barWidth / 2), y.valueToPixel(points[i].plotY),
                        x.valueToPixel(points[i].plotX + columns.barWidth / 2), y.valueToPixel(bottom), paint);
            }
        } else if (series instanceof CandlestickSeries) {
            CandlestickSeriesStyle style = (CandlestickSeriesStyle) series.style;
            double halfWidth = points.length > 1 ? 0.4 * (points[1].x - points[0].x) : 0;
            paint.setStrokeWidth(style.getStickWidth() * density);
            for (InternalDataPoint p : points) {
                double open = p.values.get("Open"), close = p.values.get("Close");
                float centre = x.valueToPixel(p.x);
                paint.setColor(style.getStickColor());
                canvas.drawLine(centre, y.valueToPixel(p.values.get("High")), centre, y.valueToPixel(p.values.get("Low")), paint);
                paint.setColor(close > open ? style.getRisingColor() : style.getFallingColor());
                canvas.drawRect(x.valueToPixel(p.x - halfWidth), y.valueToPixel(Math.max(open, close)),
                        x.valueToPixel(p.x + halfWidth), y.valueToPixel(Math.min(open, close)), paint);
            }
        } else {
            path.rewind();
            for (int i = 0; i < points.length; i++) {
                float px = x.valueToPixel(points[i].plotX), py = y.valueToPixel(points[i].plotY);
                if (i == 0) {
                    path.moveTo(px, py);
                } else {
                    path.lineTo(px, py);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1.5f * density);
            paint.setColor(LINE_COLOR);
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return touchHandler.handleTouchEvent(event) || super.onTouchEvent(event);
    }
}
