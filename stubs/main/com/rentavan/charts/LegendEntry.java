// Stand-in for the charting library (com.rentavan.charts), whose core is not served: written from the calls of its own files and the app.
package com.rentavan.charts;

import android.widget.TextView;

/** One legend row: a series' symbol and its label. */
class LegendEntry {
    private final SymbolView symbol;
    private final TextView label;

    LegendEntry(SymbolView symbol, TextView label) {
        this.symbol = symbol;
        this.label = label;
    }

    SymbolView getSymbol() { return symbol; }
    TextView getLabel() { return label; }
}
