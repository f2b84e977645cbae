// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

/** Colours and widths of candlesticks. */
public class CandlestickSeriesStyle extends SeriesStyle {
    private float outlineWidth, stickWidth;
    private int stickColor, risingColor, risingColorGradient, fallingColor, fallingColorGradient;

    public void setOutlineWidth(float outlineWidth) { this.outlineWidth = outlineWidth; }
    public void setStickWidth(float stickWidth) { this.stickWidth = stickWidth; }
    public void setStickColor(int stickColor) { this.stickColor = stickColor; }
    public void setRisingColor(int risingColor) { this.risingColor = risingColor; }
    public void setRisingColorGradient(int risingColorGradient) { this.risingColorGradient = risingColorGradient; }
    public void setFallingColor(int fallingColor) { this.fallingColor = fallingColor; }
    public void setFallingColorGradient(int fallingColorGradient) { this.fallingColorGradient = fallingColorGradient; }

    float getStickWidth() { return stickWidth; }
    int getStickColor() { return stickColor; }
    int getRisingColor() { return risingColor; }
    int getFallingColor() { return fallingColor; }
}
