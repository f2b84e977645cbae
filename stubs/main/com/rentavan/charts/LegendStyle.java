// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;

/** Look of the legend rows. */
class LegendStyle {
    private boolean symbolsShown = true;
    private float rowVerticalMargin = 4f, symbolLabelGap = 4f, symbolWidth = 12f, symbolCornerRadius = 0f, textSize = 12f;
    private Legend.SymbolAlignment symbolAlignment = Legend.SymbolAlignment.LEFT;
    private Typeface typeface = Typeface.DEFAULT;
    private int textColor = Color.BLACK, textAlignment = Gravity.LEFT;

    boolean areSymbolsShown() { return symbolsShown; }
    float getRowVerticalMargin() { return rowVerticalMargin; }
    Legend.SymbolAlignment getSymbolAlignment() { return symbolAlignment; }
    float getSymbolLabelGap() { return symbolLabelGap; }
    float getSymbolWidth() { return symbolWidth; }
    float getSymbolCornerRadius() { return symbolCornerRadius; }
    Typeface getTypeface() { return typeface; }
    float getTextSize() { return textSize; }
    int getTextColor() { return textColor; }
    int getTextAlignment() { return textAlignment; }
}
