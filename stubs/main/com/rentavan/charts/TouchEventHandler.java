// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Turns touch events into chart gestures: a touch down/up, a one-finger swipe that pans the x
 * axes, a long touch that tracks the nearest point with the crosshair, and two-finger pinches
 * (through TwoFingerGestureHandler) that zoom.
 */
class TouchEventHandler {
    private final ChartModel chart;
    private final GestureDispatcher dispatcher;
    private final GestureConfig config;
    private final TwoFingerGestureHandler twoFingers;
    private final TrackedTouch touchA = new TrackedTouch();
    private final TrackedTouch touchB = new TrackedTouch();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pointers = 0;
    private boolean swiping = false;
    private boolean tracking = false;

    private final Runnable longTouch = new Runnable() {
        @Override
        public void run() {
            tracking = true;
            chart.track(touchA.getCurrent().point);
            dispatcher.onLongTouchDown(chart, touchA.getCurrent().point);
        }
    };

    TouchEventHandler(ChartModel chart, GestureDispatcher dispatcher) {
        this.chart = chart;
        this.dispatcher = dispatcher;
        this.config = new GestureConfig(chart.getContext());
        this.twoFingers = new TwoFingerGestureHandler(chart, dispatcher, config);
    }

    boolean handleTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchA.down(event.getX(), event.getY());
                pointers = 1;
                swiping = false;
                tracking = false;
                handler.postDelayed(longTouch, ViewConfiguration.getLongPressTimeout());
                dispatcher.onSingleTouchDown(chart, touchA.getStart().point);
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (pointers == 1 && event.getPointerCount() >= 2) {
                    handler.removeCallbacks(longTouch);
                    touchB.down(event.getX(1), event.getY(1));
                    twoFingers.onPointerStateChanged(1, 2, touchA, touchB);
                    pointers = 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (pointers == 2 && event.getPointerCount() >= 2) {
                    touchA.move(event.getX(0), event.getY(0));
                    touchB.move(event.getX(1), event.getY(1));
                    twoFingers.onPointerStateChanged(2, 2, touchA, touchB);
                } else if (pointers == 1) {
                    touchA.move(event.getX(), event.getY());
                    if (tracking) {
                        touchA.advance();
                        chart.track(touchA.getCurrent().point);
                    } else if (swiping || touchA.hasMovedBeyond(config.touchSlop)) {
                        handler.removeCallbacks(longTouch);
                        swiping = true;
                        touchA.advance();
                        chart.pan(touchA.getCurrent().point.x - touchA.getPrevious().point.x);
                        dispatcher.onSwipe(chart, touchA.getStart().point, touchA.getCurrent().point);
                    }
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                if (pointers == 2) {
                    twoFingers.onPointerStateChanged(2, 1, touchA, touchB);
                    // The remaining finger does not start a new gesture until it is lifted.
                    pointers = 0;
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                handler.removeCallbacks(longTouch);
                touchA.move(event.getX(), event.getY());
                touchA.advance();
                if (tracking) {
                    chart.endTracking();
                    dispatcher.onLongTouchUp(chart, touchA.getCurrent().point);
                } else if (swiping) {
                    dispatcher.onSwipeEnd(chart, touchA.getStart().point, false, touchA.getCurrent().point);
                } else if (pointers == 1) {
                    dispatcher.onSingleTouchUp(chart, touchA.getCurrent().point);
                }
                pointers = 0;
                swiping = false;
                tracking = false;
                return true;
            default:
                return false;
        }
    }
}
