/*
 * Turns changes in the number of tracked touches into two-finger gesture events and sends each one
 * to both the chart model and the gesture listener. A second finger landing reports a second touch
 * down. Movement with two fingers reports a pinch only once either finger passes the touch slop.
 * Lifting one finger reports a pinch end, with an inertia flag, if the fingers moved; otherwise it
 * reports a plain second touch up. pinchActive and pinchScale carry state from call to call.
 */
package com.rentavan.charts;

import android.graphics.PointF;

/*package*/ class TwoFingerGestureHandler {

    private final ChartModel chart;
    private final ShinobiChart.OnGestureListener gestureListener;
    private final GestureConfig config;

    /*
     * The most recent scale ratio from the pinch gesture. The last value is dispatched with PinchEnd when the
     * gesture is lifted.
     */
    private VectorF pinchScale = new VectorF(1, 1);

    /*
     * Sticky state flag that determines whether we have dispatched a pinch gesture or not. If we have, all subsequent
     * movement should be reported.
     */
    private boolean pinchActive = false;

    TwoFingerGestureHandler(ChartModel chart, ShinobiChart.OnGestureListener gestureListener, GestureConfig config) {
        this.chart = chart;
        this.gestureListener = gestureListener;
        this.config = config;
    }

    /**
     * Returns false for any other transition, such as 0→1 or 2→3, so that the caller can handle
     * it.
     */
    boolean onPointerStateChanged(int oldPointerCount, int newPointerCount, TrackedTouch trackedTouchA,
                                  TrackedTouch trackedTouchB) {
        if (oldPointerCount == 1 && newPointerCount == 2) {
            handleSecondTouchDown(trackedTouchA, trackedTouchB);
        } else if (oldPointerCount == 2 && newPointerCount == 2) {
            handlePinch(trackedTouchA, trackedTouchB);
        } else if (oldPointerCount == 2 && newPointerCount == 1) {
            handleSecondTouchUp(trackedTouchA, trackedTouchB);
        } else {
            return false;
        }

        return true;
    }

    private void handleSecondTouchDown(TrackedTouch trackedTouchA, TrackedTouch trackedTouchB) {
        chart.onSecondTouchDown(trackedTouchA.getStart().point, trackedTouchB.getStart().point);
        gestureListener.onSecondTouchDown(chart, trackedTouchA.getStart().point, trackedTouchB.getStart().point);
    }

    private void handlePinch(TrackedTouch trackedTouchA, TrackedTouch trackedTouchB) {
        // The earlier state decides the reference points. The first frame past slop measures from
        // where the touches started, so the movement taken up by the slop still counts in that
        // first pinch.
        boolean wasPinchActive = pinchActive;

        // see if movement exceeds slop
        pinchActive = exceedsSlop(trackedTouchA.getDisplacement().length(), trackedTouchB.getDisplacement().length());
        // Until slop is passed, no pinch is reported and the touches are not advanced.
        if (!pinchActive) {
            return;
        }

        PointF priorFocusA = wasPinchActive ? trackedTouchA.getPrevious().point : trackedTouchA.getStart().point;
        PointF priorFocusB = wasPinchActive ? trackedTouchB.getPrevious().point : trackedTouchB.getStart().point;
        PointF chartFocus = midpoint(priorFocusA, priorFocusB);
        trackedTouchA.advance();
        trackedTouchB.advance();
        PointF currentFocus = midpoint(trackedTouchA.getCurrent().point, trackedTouchB.getCurrent().point);

        // The ratio of distances of the touch events in both directions represents
        // the scale (in either direction). This allows us to calculate the horizontal and vertical change separately.
        VectorF priorDistance = VectorF.between(priorFocusA, priorFocusB);
        VectorF currentDistance = VectorF.between(trackedTouchA.getCurrent().point, trackedTouchB.getCurrent().point);
        // abs() makes the ratio ignore which finger is on which side. For example, a prior span of
        // (100, 40) and a current span of (150, 40) give a scale of (1.5, 1.0).
        pinchScale = scaleRatio(priorDistance.abs(), currentDistance.abs());

        chart.onPinch(chartFocus, currentFocus, pinchScale);
        gestureListener.onPinch(chart, chartFocus, currentFocus, pinchScale);
    }

    private boolean exceedsSlop(float axisMajorMovement, float axisMinorMovement) {
        // Once a pinch is active it stays active whatever the later movement, until
        // handleSecondTouchUp clears it.
        return pinchActive || (axisMajorMovement > config.touchSlop) || (axisMinorMovement > config.touchSlop);
    }

    private PointF midpoint(PointF a, PointF b) {
        return new PointF((a.x + b.x) / 2, (a.y + b.y) / 2);
    }

    private VectorF scaleRatio(VectorF a, VectorF b) {
        // only use an axis's ratio when both distances exceed the minimum span
        float ratioX = (a.x > config.minPinchSpan && b.x > config.minPinchSpan) ? b.x / a.x : 1;
        float ratioY = (a.y > config.minPinchSpan && b.y > config.minPinchSpan) ? b.y / a.y : 1;
        return new VectorF(ratioX, ratioY);
    }

    private void handleSecondTouchUp(TrackedTouch trackedTouchA, TrackedTouch trackedTouchB) {
        boolean inertiaActive = false;

        // Cleared first so the next two-finger sequence starts below slop again.
        pinchActive = false;
        if (trackedTouchA.hasMovedBeyond(config.touchSlop) || trackedTouchB.hasMovedBeyond(config.touchSlop)) {
            VectorF velocityA = trackedTouchA.getVelocity();
            VectorF velocityB = trackedTouchB.getVelocity();
            // Either finger moving faster than minFlingVelocity sets the inertia flag. The flag is
            // only passed along with the pinch end.
            if (velocityA.length() > config.minFlingVelocity || velocityB.length() > config.minFlingVelocity) {
                inertiaActive = true;
            }

            PointF chartFocus = midpoint(trackedTouchA.getCurrent().point, trackedTouchB.getCurrent().point);
            // pinchScale still holds the ratio from the latest handlePinch, so the pinch end
            // carries the final scale.
            chart.onPinchEnd(chartFocus, inertiaActive, pinchScale);
            gestureListener.onPinchEnd(chart, chartFocus, inertiaActive, pinchScale);
        } else {
            chart.onSecondTouchUp(trackedTouchA.getCurrent().point, trackedTouchB.getCurrent().point);
            gestureListener.onSecondTouchUp(chart, trackedTouchA.getCurrent().point, trackedTouchB.getCurrent().point);
        }

        // Both tracks are reset only after their final points have been read for the events above.
        trackedTouchA.reset();
        trackedTouchB.reset();
    }

}
