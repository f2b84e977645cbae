package com.rentavan.charts;

import java.util.ArrayList;
import java.util.List;

/**
 * Updates the model in terms of animating stacks and series.
 * Requests animations / transitions for stack layout changes
 * and series visibility.
 */
class SeriesUpdater {

    private final ChartModel model;

    SeriesUpdater(ChartModel model) {
        this.model = model;
    }

    void hide(Series<?> series) {
        List<Series<?>> seriesList = new ArrayList<Series<?>>();
        seriesList.add(series);
        hide(seriesList);
    }

    void hide(List<Series<?>> seriesList) {
        update(seriesList, Action.HIDE);
    }

    void show(Series<?> series) {
        List<Series<?>> seriesList = new ArrayList<Series<?>>();
        seriesList.add(series);
        show(seriesList);
    }

    void show(List<Series<?>> seriesList) {
        update(seriesList, Action.SHOW);
    }
    
    void add(Series<?> s, ChartModel model) {
        List<Series<?>> seriesList = new ArrayList<Series<?>>();
        seriesList.add(s);
        update(seriesList, Action.ADD);
    }

    void remove(Series<?> s, ChartModel model) {
        List<Series<?>> seriesList = new ArrayList<Series<?>>();
        seriesList.add(s);
        update(seriesList, Action.REMOVE);
    }

    /**
     * Applies the given action to a list of series through transitions.
     * @param list series to update
     * @param action action to apply
     */
    private void update(List<Series<?>> list, Action action) {
        // Holds series already covered by an earlier transition in this call, so a stack is
        // handled once.
        List<Series<?>> processed = new ArrayList<Series<?>>();
        List<SeriesTransition> transitions = new ArrayList<SeriesTransition>();
        
        // Create and prepare the transitions on this thread.
        for (Series<?> s : list) {
            // Skip series that are already animating or were
            // already handled through another series in the same call.
            if (s.isAnimating() ||
                processed.contains(s)) continue;
            
            // The whole list is passed in, so every member of the same stack in this call joins
            // one transition.
            SeriesTransition transition = SeriesTransition.create(s, list, model, action);
            // Only prepare the transition if no related series is animating.
            if (!transition.isAnimating()) {
                transition.prepare();
                transitions.add(transition);
            }
            
            processed.addAll(transition.getChangedSeries());
        }
        
        // A transition is started only after every transition in this call has been prepared.
        for (SeriesTransition t : transitions) {
            t.start();
        }
    }

    enum Action {
        /**
         * SeriesChange.create builds a change only for SHOW, HIDE, ADD and REMOVE.
         */
        SHOW, HIDE, REMOVE, ADD, STACK_ID;
    }
}
