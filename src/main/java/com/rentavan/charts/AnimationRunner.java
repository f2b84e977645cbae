/*
 * Drives an Animation frame by frame on the main thread's Looper. start() notifies the listener
 * and runs the first frame at once; each later run() moves the animation on by the real time since
 * the previous frame, reports it, and posts itself again until the animation says it is finished.
 * setAnimation and setListener must come before start, because start does nothing without a
 * listener. stop() drops any queued frame.
 */
package com.rentavan.charts;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/*package*/ class AnimationRunner implements Runnable {
    private Animation animation;
    private AnimationListener listener;
    private final Handler handler;
    private long lastFrameTime;
    private boolean running = false;

    public AnimationRunner() {
        this.handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void run() {
        if (running && null != listener) {
            long frameTimeMs = SystemClock.uptimeMillis();
            // Elapsed uptime in seconds: for example, 33 ms between frames gives 0.033.
            float frameTimeSeconds = (frameTimeMs - lastFrameTime) / 1000.0f;
            lastFrameTime = frameTimeMs;
            animation.update(frameTimeSeconds);
            listener.onAnimationUpdate(animation);

            if (animation.isFinished()) {
                running = false;
                listener.onAnimationEnd();
            } else {
                handler.post(this);
            }
        }
    }

    /*package*/ void setAnimation(Animation animation) {
        this.animation = animation;
    }

    /*package*/ void setListener(AnimationListener listener) {
        this.listener = listener;
    }

    /*package*/ void start() {
        if (null != listener) {
            lastFrameTime = SystemClock.uptimeMillis() - 17; // so the first frame advances by about one frame
            listener.onAnimationStart();
            running = true;
            run();
        }
    }

    /*package*/ void stop() {
        handler.removeCallbacks(this);
        // Only a running animation reports a cancel, so stopping after a natural end or before
        // start stays silent.
        if (running) {
            running = false;
            listener.onAnimationCancel();
        }
    }
}
