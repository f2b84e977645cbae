/*
 * Wraps the header view as a RecyclerView holder; the adapter argument is not stored.
 */
package com.alvobex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

final class HeaderViewHolder extends RecyclerView.ViewHolder {
    public HeaderViewHolder(TradeRecordAdapter adapter, View view) {
        super(view);
    }
}
