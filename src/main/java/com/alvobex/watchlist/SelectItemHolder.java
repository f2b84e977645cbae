/*
 * Per-row views and the row's "_id", filled by WatchListSelectAdapter.
 */
package com.alvobex.watchlist;

import android.widget.CheckBox;
import android.widget.TextView;

public final class SelectItemHolder {
    TextView titleView;
    CheckBox checkBox;
    int stockId;

    protected SelectItemHolder(WatchListSelectAdapter adapter) {
    }
}
