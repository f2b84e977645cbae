// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.PointF;
import android.os.SystemClock;

/** One finger's start, previous and current positions. */
class TrackedTouch {
    /** A position and when it was seen. */
    static class Sample {
        final PointF point = new PointF();
        long time;

        void set(float x, float y, long time) {
            point.set(x, y);
            this.time = time;
        }
    }

    private final Sample start = new Sample();
    private final Sample previous = new Sample();
    private final Sample current = new Sample();
    /** The latest reported position, taken as current by advance(). */
    private final Sample latest = new Sample();

    void down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        start.set(x, y, now);
        previous.set(x, y, now);
        current.set(x, y, now);
        latest.set(x, y, now);
    }

    void move(float x, float y) {
        latest.set(x, y, SystemClock.uptimeMillis());
    }

    Sample getStart() { return start; }
    Sample getPrevious() { return previous; }
    Sample getCurrent() { return current; }

    /** From the start to the latest position. */
    VectorF getDisplacement() {
        return VectorF.between(start.point, latest.point);
    }

    /** Pixels per second over the last step. */
    VectorF getVelocity() {
        float seconds = Math.max(1, current.time - previous.time) / 1000f;
        VectorF step = VectorF.between(previous.point, current.point);
        return new VectorF(step.x / seconds, step.y / seconds);
    }

    /** The current position becomes the previous one and the latest becomes current. */
    void advance() {
        previous.set(current.point.x, current.point.y, current.time);
        current.set(latest.point.x, latest.point.y, latest.time);
    }

    boolean hasMovedBeyond(float distance) {
        return getDisplacement().length() > distance;
    }

    void reset() {
        start.set(latest.point.x, latest.point.y, latest.time);
        previous.set(latest.point.x, latest.point.y, latest.time);
        current.set(latest.point.x, latest.point.y, latest.time);
    }
}
