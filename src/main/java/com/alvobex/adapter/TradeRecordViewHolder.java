/*
 * Holds the views of one trade row, looked up once when the holder is created so binding can set
 * them directly.
 */
package com.alvobex.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alvobex.alvobex.R;

final class TradeRecordViewHolder extends RecyclerView.ViewHolder {

    TextView symbolView;
    TextView directionView;
    TextView pnlView;
    TextView timeView;
    /**
     * Strip that TradeRecordAdapter shows only on the first trade row; the constructor's adapter
     * argument is not stored.
     */
    LinearLayout headerLayout;

    public TradeRecordViewHolder(TradeRecordAdapter adapter, View view) {
        super(view);
        symbolView = (TextView) view.findViewById(R.id.tv_symbol);
        directionView = (TextView) view.findViewById(R.id.tv_direction);
        pnlView = (TextView) view.findViewById(R.id.tv_pnl);
        timeView = (TextView) view.findViewById(R.id.tv_time);
        headerLayout = (LinearLayout) view.findViewById(R.id.header);
    }
}
