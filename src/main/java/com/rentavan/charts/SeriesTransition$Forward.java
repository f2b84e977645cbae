package com.rentavan.charts;

import java.util.List;

class SeriesTransition$Forward extends SeriesTransition$Base {
    
    private final List<Series<?>> targetSeries;
    private final SeriesChange change;
    
    public SeriesTransition$Forward(ChartModel model, List<Series<?>> targetSeries, SeriesChange change) {
        super(model);
        this.targetSeries = targetSeries;
        this.change = change;
    }
    
    @Override
    public void onAnimationStart() {
        // Appearance animations of the displayed series restart with the exit phase.
        for (Series<?> s : change.getActiveSeries()) {
            s.appearanceAnimation.reset();
        }
    }

    @Override
    public void onAnimationEnd() {
        // Remove the reference to the animation and mark the series appeared.
        synchronized (x.a) {
            // The animation reference and the appeared flag are changed under the renderer lock,
            // since drawing reads them.
            for (Series<?> s : change.getActiveSeries()) {
                s.currentAnimation = null;
                s.setAppeared(true);
            }
        }
        
        // apply edits the list returned by change.getActiveSeries() in place, so the entry phase
        // below includes shown or added series and excludes hidden or removed ones.
        change.apply();
        restore();
    }
    
    private void restore() {

        AnimationRunner runner = new AnimationRunner();
        AnimationGroup animations = new AnimationGroup();
        List<Series<?>> activeSeries = change.getActiveSeries();
        for (Series<?> s : activeSeries) {
            s.entryAnimation.setReversed(false);
            s.currentAnimation = s.entryAnimation;
            synchronized (x.a) {
                // Marked not appeared so the series is drawn through its entry animation.
                s.setAppeared(false);
            }
            animations.add(s.currentAnimation);
        }
        
        runner.setAnimation(animations);
        // The finish listener notifies the model only after the entry phase ends.
        runner.setListener(new SeriesTransition$Finish(model, targetSeries, activeSeries));
        runner.start();
    }
}
