/*
 * Feeds a RecyclerView with one header view followed by one row per trade. getItemViewType marks
 * position 0 as the header, and every later position maps to records[position - 1], so
 * getItemCount adds one and an empty list shows only the header. Rows show symbol, side label,
 * profit text and a short date, and profit is colored by sign with gain and loss colors chosen
 * once from c.d(context).
 */
package com.alvobex.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.c;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alvobex.trade.exchange.IBExchange;
import com.alvobex.model.Trade;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

import java.util.ArrayList;

public final class TradeRecordAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private View header;
    private ArrayList<Trade> records;
    private int upColor;
    private int downColor;

    private Context context;

    public TradeRecordAdapter(Context context, View headerView, ArrayList<Trade> records) {
        header = headerView;
        this.records = records;
        this.context = context;
        if(c.d(context) == 1){
            upColor = R.color.colorValueUp;
            downColor = R.color.colorValueDown;
        }else{
            upColor = R.color.colorValueDown;
            downColor = R.color.colorValueUp;
        }

    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;

        // Type 0 wraps the single header view passed to the constructor; type 1 inflates a trade
        // row; any other type throws.
        if (viewType == 0) {
            vh = new HeaderViewHolder(this, header);
        } else if (viewType == 1){
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.listitem_trade_record, parent, false);
            vh = new TradeRecordViewHolder(this,v);
        } else {
            throw new RuntimeException("there is no type that matches the type " + viewType + " + make sure your using types correctly");
        }
        return vh;
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The header holder is left as is; its content is whatever the passed view already shows.
        if (holder instanceof HeaderViewHolder) {

        } else if (holder instanceof TradeRecordViewHolder) {
            Trade item = records.get(position - 1);
            TradeRecordViewHolder VHitem = (TradeRecordViewHolder)holder;
            // Only the first trade row, position 1, shows its inner header strip with a grey
            // background; all others hide it, which also resets recycled rows.
            if(position == 1){
                VHitem.headerLayout.setVisibility(View.VISIBLE);
                VHitem.headerLayout.setBackgroundResource(R.color.colorBGGrey);
            }else{
                VHitem.headerLayout.setVisibility(View.GONE);
            }
            VHitem.symbolView.setText(item.getSymbol());
            VHitem.directionView.setText(IBExchange.getActionLabel(context, item.getSide()));
            VHitem.pnlView.setText(item.getPnl());
            // The profit arrives as text, so "-12.5" parses to a negative value and gets the loss
            // color; text that cannot be parsed prints a stack trace and leaves the color
            // unchanged.
            try{
                double pnl = Double.valueOf(item.getPnl());
                int color = Color.BLACK;
                if(pnl>0){
                    color = context.getResources().getColor(upColor);
                }else if(pnl<0){
                    color = context.getResources().getColor(downColor);
                }else{
                    color = Color.BLACK;
                }
                VHitem.pnlView.setTextColor(color); //change color
            }catch(Exception e){
                e.printStackTrace();
            }
            VHitem.timeView.setText(TimeFormatter.formatShortDate(item.getDataObject()));

        }
    }

    @Override
    public final int getItemViewType(int position) {
        boolean isPositionForHeader = position == 0;
        return isPositionForHeader ? 0 : 1;
    }

    @Override
    public final int getItemCount() {
        return records.size()+1;
    }

}
