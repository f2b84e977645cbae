package com.rentavan.charts;

import java.util.List;

class SeriesChange$Show extends SeriesChange {
    public SeriesChange$Show(List<Series<?>> changed, List<Series<?>> active) {
        super(changed, active);
    }

    @Override
    void apply() {
        // Model membership is untouched; adding to the animated list gives these series an entry
        // animation.
        activeSeries.addAll(changedSeries);
    }    
}
