// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A timed animation running from 0 to 1 (or 1 to 0 when reversed). */
class Animation {
    private final float duration;
    private float elapsed = 0f;
    private boolean reversed = false;

    Animation(float durationSeconds) {
        this.duration = durationSeconds;
    }

    /** Advances by the frame time in seconds. */
    void update(float seconds) {
        elapsed = Math.min(duration, elapsed + seconds);
    }

    boolean isFinished() {
        return elapsed >= duration;
    }

    void setReversed(boolean reversed) {
        this.reversed = reversed;
    }

    void reset() {
        elapsed = 0f;
    }

    /** Progress from 0 to 1, or 1 to 0 when reversed. */
    float getValue() {
        float t = duration <= 0 ? 1f : elapsed / duration;
        return reversed ? 1f - t : t;
    }
}
