// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** Holds the data points of a series, in the order they were added. */
public abstract class DataAdapter<Tx, Ty> {
    private final List<Data<Tx, Ty>> points = new ArrayList<Data<Tx, Ty>>();

    public boolean add(Data<Tx, Ty> point) {
        return points.add(point);
    }

    public boolean addAll(Collection<? extends Data<Tx, Ty>> collection) {
        return points.addAll(collection);
    }

    public int size() {
        return points.size();
    }

    public Data<Tx, Ty> get(int index) {
        return points.get(index);
    }

    /** The points the chart plots: a copy of all points held. */
    public List<Data<Tx, Ty>> getDataPointsForDisplay() {
        return new ArrayList<Data<Tx, Ty>>(points);
    }
}
