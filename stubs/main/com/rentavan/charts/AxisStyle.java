// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Line, tick and grid line style of an axis. */
public class AxisStyle {
    private final TickStyle tickStyle = new TickStyle();
    private final GridlineStyle gridlineStyle = new GridlineStyle();
    private float lineWidth = 1f;

    public TickStyle getTickStyle() { return tickStyle; }
    public GridlineStyle getGridlineStyle() { return gridlineStyle; }
    public void setLineWidth(float lineWidth) { this.lineWidth = lineWidth; }
}
