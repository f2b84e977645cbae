package com.rentavan.charts;

import java.util.List;

class SeriesChange$Remove extends SeriesChange {
    
    private final ChartModel model;
    
    public SeriesChange$Remove(List<Series<?>> changed, List<Series<?>> active, ChartModel model) {
        super(changed, active);
        this.model = model;
    }
    
    @Override
    void apply() {
        // The animated list is edited outside the lock. The model is changed under it.
        activeSeries.removeAll(changedSeries);
        synchronized (x.a) {
            for (Series<?> s : changedSeries) {
                model.removeSeries(s);
            }
        }
    }
}
