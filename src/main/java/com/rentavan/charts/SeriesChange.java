package com.rentavan.charts;

import java.util.List;

abstract class SeriesChange {

    List<Series<?>> changedSeries;
    /**
     * This is the same list the transition animates. Subclasses edit it in place, and the entry
     * phase reads the result.
     */
    List<Series<?>> activeSeries;
    
    static SeriesChange create(
            List<Series<?>> changed, List<Series<?>> active,
            ChartModel model, SeriesUpdater$Action action) {

        SeriesChange change = null;
        // Only these four actions produce a change; any other leaves the result null. A null
        // action throws NullPointerException.
        switch (action) {
            case HIDE:
                change = new SeriesChange$Hide(changed, active);
                break;
            case SHOW:
                change = new SeriesChange$Show(changed, active);
                break;
            case ADD:
                change = new SeriesChange$Add(changed, active, model);
                break;
            case REMOVE:
                change = new SeriesChange$Remove(changed, active, model);
                break;
        }
        return change;
    }
    
    public SeriesChange(List<Series<?>> changed, List<Series<?>> active) {
        this.changedSeries = changed;
        this.activeSeries = active;
    }

    List<Series<?>> getActiveSeries() {
        return activeSeries;
    }
        
    abstract void apply();

}
