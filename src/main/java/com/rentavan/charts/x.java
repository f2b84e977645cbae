package com.rentavan.charts;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Every GL callback and every state change that takes lock a is serialised with frame rendering.
 */
class x implements ChartRenderer {

    /**
     * A global lock guarding the renderer's state.
     */
    final static Object a = new Object();
    // The chart, whether to anti-alias, and the resources for display metrics.
    private final ChartModel c;
    private final boolean g;
    private final Resources h;
    // The GL drawer and its error handler.
    private SChartGLDrawer e = null;
    private final SChartGLErrorHandler f = new SChartGLErrorHandler();
    // Whether the next frame needs to perform calculations.
    private boolean i = false;
    private final ai m = new ai();
    // Viewport width and height.
    private int k, l;
    // Whether a screenshot was requested for the next frame.
    private boolean j;
    // Colour the frame is cleared with.
    private ah b = new ah(Color.TRANSPARENT);
    private final AnimationManager d = new AnimationManager();

    x(ChartModel chart, boolean antiAliased, Resources resources) {
        this.c = chart;
        this.g = antiAliased;
        this.h = resources;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        synchronized (a) {
            // An existing drawer is released before it is replaced. Setting i forces calculations
            // on the first frame drawn with the new drawer.
            if (e != null) {
                e.a();
            }

            e = new SChartGLDrawer(g, f);
            i = true;
        }
    }

    /**
     * Releases the drawer and the projection. Blocks while a frame is being rendered.
     */
    void a() {
        synchronized (a) {
            if (e != null) {
                e.a();
                e = null;
            }
            m.e();
        }
    }

    @Override
    @SuppressLint("WrongCall")
    public void onDrawFrame(GL10 gl) {
        synchronized (a) {
            try {
                final List<Series> datasetViews = c.seriesList;
                for (int index = 0; index < datasetViews.size(); index++) {
                    final Series series = datasetViews.get(index);
                    if (!i) {
                        // If a previous series' renderer has not indicated that calculations are
                        // necessary, ask the current one.
                        i = series.renderer.b();
                    }
                }
                e.setPerformCalculations(i);

                // If any series indicated that calculations are necessary, update the animatables
                if (i) {
                    for (cr animatable : c.d.a()) {
                        animatable.a();
                    }
                }

                // No further calculations until they are requested again
                i = false;

                e.beginRender(true);

                for (int index = 0; index < datasetViews.size(); index++) {
                    final Series series = datasetViews.get(index);
                    if (!series.hidden) {
                        series.renderer.a(m, e);
                    }
                    // This runs for every series, including those skipped by the draw above.
                    series.renderer.c();
                }

                GLES20.glClearColor(b.b, b.c, b.d, b.e);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_STENCIL_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

                e.endRender(d);
                // The capture runs after endRender, so it holds this frame. If anything throws
                // first, j stays set and the capture is retried on the next frame.
                if (j) {
                    c.a(a(k, l, gl));
                    j = false;
                }

            } catch (RuntimeException exception) {
                final Context context = c.getContext();
                final String message = context.getString(R.string.ChartRendererExceptionInGL);
                cx.c(message);
                // The exception is logged with a localised message and then rethrown, so the GL
                // thread still sees the failure.
                throw exception;
            }
        }
    }

    /**
     * Each int read back holds RGBA bytes with red lowest and alpha highest. Red and blue are
     * swapped to reach ARGB, so 0xFF112233 becomes 0xFF332211. Rows are reversed because GL rows
     * start at the bottom.
     */
    private static Bitmap a(int width, int height, GL10 gl) {
        final int[] pixelBuffer = new int[width * height];
        final IntBuffer intBuffer = IntBuffer.wrap(pixelBuffer);
        intBuffer.position(0);
        gl
                .glReadPixels(0, 0, width, height, GLES20.GL_RGBA,
                        GLES20.GL_UNSIGNED_BYTE, intBuffer);

        final int[] swapBuffer = new int[width * height];
        // Swap the red and blue channels and flip the rows vertically
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                final int t = pixelBuffer[y * width + x];
                final int b = (t >> 16) & 0xff;
                final int r = (t << 16) & 0x00ff0000;
                final int g = t & 0xff00ff00;
                swapBuffer[(height - y - 1) * width + x] = r | g | b;
            }
        }

        return Bitmap.createBitmap(swapBuffer, width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        synchronized (a) {
            k = width;
            l = height;

            GLES20.glViewport(0, 0, width, height);
            // Scaling by 2 / size maps pixels onto the -1..1 clip range; a width of 800 gives
            // 0.0025. A zero size yields Infinity rather than an exception.
            m.a(2f / (float) width, 2f / (float) height,
                    h.getDisplayMetrics());

            e.setFrameBufferSize(width, height);
            i = true;
        }
    }

    void a(int color) {
        synchronized (a) {
            b = new ah(color);
        }
    }

    void b() {
        // Takes effect at the next onDrawFrame, which clears it after use.
        synchronized (a) {
            i = true;
        }
    }

    public void c() {
        synchronized (a) {
            j = true;
        }
    }
}
