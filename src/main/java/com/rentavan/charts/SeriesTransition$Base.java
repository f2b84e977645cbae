package com.rentavan.charts;

abstract class SeriesTransition$Base implements AnimationListener {
    
    final ChartModel model;
    
    public SeriesTransition$Base(ChartModel model) {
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
