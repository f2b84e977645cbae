package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Facilitates series visibility transitions.
 */
class SeriesTransition {
    
    /**
     * Runs the exit phase of the transition. Forward then applies the change and
     * runs the entry phase.
     */
    private final AnimationRunner runner = new AnimationRunner();
    private final AnimationGroup animations = new AnimationGroup();
    
    private final ChartModel model;
    private final SeriesChange change;
    
    /** Series related to the altered series via a stack id. */
    private final List<Series<?>> relatedSeries;
    /** Series that will enter / leave the model. */
    private final List<Series<?>> changedSeries;
    /** Series currently in the model, animated by the transition. */
    private final List<Series<?>> activeSeries;
    
    /**
     * Produces a SeriesTransition for the given action.
     * 
     * @param series Series being acted upon.
     * @param allSeries Series affected by the action.
     * @param model Model in which the transition will occur.
     * @param action Action to be performed.
     * @return SeriesTransition to perform the action.
     */
    static SeriesTransition create(
            Series<?> series, List<Series<?>> allSeries, ChartModel model,
            SeriesUpdater.Action action) {
        
        // All series related via a stack id.
        List<Series<?>> relatedSeries = StackHelper.getStackedSeries(series);
        // Series related and being acted upon.
        List<Series<?>> changingSeries = intersect(relatedSeries, allSeries);
        // Series that are in the model right now, and need animations.
        List<Series<?>> activeSeries = StackHelper.getDisplayedSeries(series);
        // Change to apply at the correct time.
        SeriesChange change = SeriesChange.create(changingSeries, activeSeries, model, action);
        
        return new SeriesTransition(relatedSeries, changingSeries, activeSeries, change, model);
    }
    
    private static List<Series<?>> intersect(List<Series<?>> a, List<Series<?>> b) {
            // Works on a copy of b, so neither input list is modified. The result keeps b's order,
            // and membership follows equals.
            List<Series<?>> intersection = new ArrayList<Series<?>>(b);
            intersection.retainAll(a);
            return intersection;
    }
    
    private SeriesTransition(List<Series<?>> relatedSeries,
                             List<Series<?>> changedSeries,
                             List<Series<?>> activeSeries,
                             SeriesChange change,
                             ChartModel model) {
        this.relatedSeries = relatedSeries;
        this.changedSeries = changedSeries;
        this.activeSeries = activeSeries;
        this.change = change;
        this.model = model;
    }

    /**
     * Prepares animations for the transition.
     */
    void prepare() {
        // The exit animation is played reversed on every series currently displayed in the stack.
        for (Series<?> s : activeSeries) {
            s.exitAnimation.setReversed(true);
            s.currentAnimation = s.exitAnimation;
            s.stackAnimation.reset();
            animations.add(s.currentAnimation);
        }
        runner.setAnimation(animations);
        // When the exit phase ends, the listener applies the change and starts the entry phase.
        runner.setListener(new Forward(model, changedSeries, change));
    }
    
    /**
     * Starts the transition.
     */
    void start() {
        runner.start();
    }
    
    List<Series<?>> getChangedSeries() {
        return changedSeries;
    }
    
    boolean isAnimating() {
        // Checks every series in the stack, not only the changed ones, so a stack never runs two
        // transitions at once.
        for (Series<?> s : relatedSeries) {
            if (s.isAnimating()) return true;
        }
        return false;
    }

    abstract static class Base implements AnimationListener {
        
        final ChartModel model;
        
        public Base(ChartModel model) {
            this.model = model;
        }
        
        @Override
        public void onAnimationStart() {}

        @Override
        public void onAnimationUpdate(Animation animation) {
            // Redraw happens under the renderer lock, the same lock the listeners and changes hold
            // while altering series state.
            synchronized (x.a) {
                model.plotArea.redraw();
            }
        }

        @Override
        public void onAnimationEnd() {}

        @Override
        public void onAnimationCancel() {}
    }

    static class Forward extends Base {
        
        private final List<Series<?>> targetSeries;
        private final SeriesChange change;
        
        public Forward(ChartModel model, List<Series<?>> targetSeries, SeriesChange change) {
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
            runner.setListener(new Finish(model, targetSeries, activeSeries));
            runner.start();
        }
    }

    static class Finish extends Base {
        
        private final List<Series<?>> targetSeries;
        private final List<Series<?>> activeSeries;
        
        public Finish(ChartModel model, List<Series<?>> targetSeries, List<Series<?>> activeSeries) {
            super(model);
            this.targetSeries = targetSeries;
            this.activeSeries = activeSeries;
        }
        
        @Override
        public void onAnimationEnd() {
            // Animation state is cleared under the lock before the model is notified.
            synchronized (x.a) {
                for (Series<?> s : activeSeries) {
                    s.currentAnimation = null;
                    s.stackAnimation.reset();
                    s.appearanceAnimation.reset();
                }
            }
            
            // The model is told about every series the action targeted, including ones that were not
            // animated.
            for (Series<?> s : targetSeries) {
                model.onTransitionFinished(s);
            }
        }
    }
}
