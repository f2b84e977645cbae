/*
 * Caches the text views of one order row; OrderSymbolAdapter.getView fills it and keeps it on the
 * row's tag for reuse.
 */
package com.alvobex.trade.adapter;

import android.widget.TextView;

final class OrderViewHolder {
    TextView symbolName = null;
    TextView buySell = null;
    TextView volume = null;
    TextView price = null;
    TextView status = null;
    TextView date = null;
    TextView type = null;

    OrderViewHolder(OrderSymbolAdapter adapter) {
    }
}
