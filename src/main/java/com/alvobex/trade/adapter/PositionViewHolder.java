/*
 * Caches the views of one position row, including changeGroup, which carries the row's background
 * and the shared click listener.
 */
package com.alvobex.trade.adapter;

import android.view.View;
import android.widget.TextView;

final class PositionViewHolder {
    TextView symbolName = null;
    TextView positionNum = null;
    TextView currPrice = null;
    TextView positionCost = null;
    TextView dayPnl = null;
    TextView change = null;
    View changeGroup;

    PositionViewHolder(PositionSymbolAdapter adapter) {
    }
}
