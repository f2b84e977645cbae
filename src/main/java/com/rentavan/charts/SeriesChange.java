/*
 * Each SeriesChange holds one change to the series lists, built by create from an action and run
 * later by apply. SeriesTransition's Forward listener calls apply when the exit animation ends,
 * then reads getActiveSeries to start the entry animations. The lists are held by reference, so
 * apply edits the caller's active list directly. Add and Remove also register or unregister each
 * changed series with the model while holding the x.a lock.
 */
package com.rentavan.charts;

import java.util.List;

abstract class SeriesChange {

    List<Series<?>> changedSeries;
    List<Series<?>> activeSeries;
    
    /**
     * Only HIDE, SHOW, ADD and REMOVE have a case; any other action, such as STACK_ID, returns
     * null.
     */
    static SeriesChange create(
            List<Series<?>> changed, List<Series<?>> active,
            ChartModel model, SeriesUpdater.Action action) {

        SeriesChange change = null;
        switch (action) {
            case HIDE:
                change = new Hide(changed, active);
                break;
            case SHOW:
                change = new Show(changed, active);
                break;
            case ADD:
                change = new Add(changed, active, model);
                break;
            case REMOVE:
                change = new Remove(changed, active, model);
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

    static class Hide extends SeriesChange {
        
        public Hide(List<Series<?>> changed, List<Series<?>> active) {
            super(changed, active);
        }
        
        @Override
        void apply() {
            activeSeries.removeAll(changedSeries);
        }
    }

    static class Show extends SeriesChange {
        public Show(List<Series<?>> changed, List<Series<?>> active) {
            super(changed, active);
        }

        @Override
        void apply() {
            activeSeries.addAll(changedSeries);
        }    
    }

    static class Add extends SeriesChange {
        
        private final ChartModel model;
        
        public Add(List<Series<?>> changed, List<Series<?>> active, ChartModel model) {
            super(changed, active);
            this.model = model;
        }
        
        @Override
        void apply() {
            synchronized (x.a) {
                for (Series<?> s : changedSeries) {
                    // A hidden series is still added to the model but stays out of the active
                    // list, so it takes no part in the entry animation.
                    if (!s.hidden) {
                        activeSeries.add(s);
                    }
                    model.addSeries(s);
                }
            }
        }
    }

    static class Remove extends SeriesChange {
        
        private final ChartModel model;
        
        public Remove(List<Series<?>> changed, List<Series<?>> active, ChartModel model) {
            super(changed, active);
            this.model = model;
        }
        
        @Override
        void apply() {
            // The active list is updated before the lock is taken; only the model removal runs
            // under x.a.
            activeSeries.removeAll(changedSeries);
            synchronized (x.a) {
                for (Series<?> s : changedSeries) {
                    model.removeSeries(s);
                }
            }
        }
    }
}
