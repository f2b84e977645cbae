package com.rentavan.charts;

import java.util.List;

class SeriesChange$Add extends SeriesChange {
    
    private final ChartModel model;
    
    public SeriesChange$Add(List<Series<?>> changed, List<Series<?>> active, ChartModel model) {
        super(changed, active);
        this.model = model;
    }
    
    @Override
    void apply() {
        synchronized (x.a) {
            for (Series<?> s : changedSeries) {
                // Hidden series join the model but not the animated list, so they get no entry
                // animation.
                if (!s.hidden) {
                    activeSeries.add(s);
                }
                model.addSeries(s);
            }
        }
    }
}
