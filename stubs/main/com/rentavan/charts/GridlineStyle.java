// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Grid lines of an axis. */
public class GridlineStyle {
    private boolean gridlinesShown = false;

    public void setGridlinesShown(boolean shown) { gridlinesShown = shown; }
}
