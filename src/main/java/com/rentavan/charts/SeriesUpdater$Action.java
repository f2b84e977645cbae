package com.rentavan.charts;

enum SeriesUpdater$Action {
    /**
     * SeriesChange.create builds a change only for SHOW, HIDE, ADD and REMOVE.
     */
    SHOW, HIDE, REMOVE, ADD, STACK_ID;
}
