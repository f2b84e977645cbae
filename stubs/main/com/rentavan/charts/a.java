// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.View;

/** View helpers of the chart's layout view (w). */
final class a {
    private a() {
    }

    /** Sets a view's background drawable. */
    static void a(View view, Drawable background) {
        view.setBackground(background);
    }

    /** Makes the plot area view. The GL surface is not rebuilt: it is a plain view. */
    static bw a(Context context, final ChartModel chart) {
        return new PlotAreaView(context, chart);
    }

    /** A plain plot area: fills its background and draws its border. */
    private static final class PlotAreaView extends View implements bw {
        private final ChartModel chart;
        private final Paint borderPaint = new Paint();
        private boolean paused;

        PlotAreaView(Context context, ChartModel chart) {
            super(context);
            this.chart = chart;
            borderPaint.setStyle(Paint.Style.STROKE);
        }

        @Override
        public View a() {
            return this;
        }

        @Override
        public void a(int color) {
            borderPaint.setColor(color);
        }

        @Override
        public void a(float width) {
            borderPaint.setStrokeWidth(width);
        }

        @Override
        public void b() {
            paused = true;
        }

        @Override
        public void c() {
            paused = false;
            invalidate();
        }

        @Override
        public void e() {
            invalidate();
        }

        @Override
        public void f() {
            invalidate();
        }

        @Override
        public void b_() {
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, getWidth()), Math.max(1, getHeight()), Bitmap.Config.ARGB_8888);
            draw(new Canvas(bitmap));
            chart.a(bitmap);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            if (!paused && borderPaint.getStrokeWidth() > 0) {
                canvas.drawRect(0, 0, getWidth(), getHeight(), borderPaint);
            }
        }
    }
}
