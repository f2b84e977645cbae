package com.rentavan.charts;

import java.util.List;

class SeriesTransition$Finish extends SeriesTransition$Base {
    
    private final List<Series<?>> targetSeries;
    private final List<Series<?>> activeSeries;
    
    public SeriesTransition$Finish(ChartModel model, List<Series<?>> targetSeries, List<Series<?>> activeSeries) {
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
