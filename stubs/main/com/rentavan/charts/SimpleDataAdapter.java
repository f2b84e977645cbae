// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** A data adapter filled by add/addAll. */
public class SimpleDataAdapter<Tx, Ty> extends DataAdapter<Tx, Ty> {
    public SimpleDataAdapter() {
    }
}
