package com.rentavan.charts;

import java.util.List;

class SeriesChange$Hide extends SeriesChange {
    
    public SeriesChange$Hide(List<Series<?>> changed, List<Series<?>> active) {
        super(changed, active);
    }
    
    @Override
    void apply() {
        // Model membership is untouched; the series only drop out of the entry animation.
        activeSeries.removeAll(changedSeries);
    }
}
