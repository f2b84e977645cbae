// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

/** A legend symbol: a view showing the series colour. */
class SymbolView extends View {
    private final GradientDrawable symbol = new GradientDrawable();

    SymbolView(Context context, int color) {
        super(context);
        symbol.setColor(color);
        setBackground(symbol);
    }

    Drawable getSymbolDrawable() { return symbol; }
}
