// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/** Animations run together; finished when all are. */
class AnimationGroup extends Animation {
    private final List<Animation> animations = new ArrayList<Animation>();

    AnimationGroup() {
        super(0f);
    }

    void add(Animation animation) {
        animations.add(animation);
    }

    @Override
    void update(float seconds) {
        for (Animation a : animations) {
            a.update(seconds);
        }
    }

    @Override
    boolean isFinished() {
        for (Animation a : animations) {
            if (!a.isFinished()) {
                return false;
            }
        }
        return true;
    }

    @Override
    void reset() {
        for (Animation a : animations) {
            a.reset();
        }
    }
}
