/*
 * Shows one watchlist stock per row: company text, symbol, price, a change value coloured by its
 * sign, and an alert marker. Each row is inflated once with a StockItemHolder as its tag, and
 * bindView reads the columns by name every time it runs. Tapping the change area of any row flips
 * one shared flag, so every row switches between the absolute change and the percent at once.
 */
package com.alvobex.watchlist;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alvobex.alvobex.R;

public final class StockListAdapter extends android.support.v4.widget.CursorAdapter {

    private int downBackground;
    private int upBackground;
    private LayoutInflater inflater;
    /**
     * Shared by all rows: false shows the absolute change, true shows the percent.
     */
    boolean showChange = false;
    
    public StockListAdapter(Context context, Cursor c, int flags) {
        // The adapter starts with no cursor, whatever c is.
        super(context, null, 0);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // When this call returns 1, the up and down drawables are used as named; any other value
        // swaps them, so a rise is painted with the down background.
        if (android.support.v4.app.c.d(context) == 1) {
            upBackground = R.drawable.bg_rect_round_value_up;
            downBackground = R.drawable.bg_rect_round_value_down;    
        }
        else {
            upBackground = R.drawable.bg_rect_round_value_down;
            downBackground = R.drawable.bg_rect_round_value_up;    
          
        }
    }
    
    @Override
    public final View newView(Context context, Cursor cursor, ViewGroup parent) {
        View rootView = inflater.inflate(R.layout.listitem_stock_list_better, parent, false);
        StockItemHolder holder = new StockItemHolder(this, rootView);
        holder.changeGroup.setOnClickListener(toggleListener);
        rootView.setTag(holder);

        return rootView;
    }

    private View.OnClickListener toggleListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showChange = !showChange;
            
            // Rebinds the visible rows so they all pick up the new flag.
            notifyDataSetChanged();
        }
    };
    
    @Override
    public final void bindView(View view, Context context, Cursor cursor) {
        StockItemHolder holder = (StockItemHolder) view.getTag();
        holder.companyView.setText(cursor.getString(cursor.getColumnIndex("_text")));
        holder.stockNameView.setText(cursor.getString(cursor.getColumnIndex("_symbol")));
        String change = cursor.getString(cursor.getColumnIndex("_change"));
        // Concatenation turns a null column into "null %"; that text is replaced only when _change
        // fails to parse or equals zero.
        String changePercent = cursor.getString(cursor.getColumnIndex("_change_percent")) + " %";
        try {
            // A null _change throws NullPointerException and non-numeric text throws
            // NumberFormatException; both go to the catch. For example, "1.25" gives "+1.25" on
            // the up background, "-0.5" keeps its own sign on the down background, and "0.00"
            // shows "- -" on the normal background.
            double doubleChange = Double.parseDouble(change);
            if (doubleChange > 0) {
                change = "+" + change;
                changePercent = "+" + changePercent;
            }
            if (doubleChange > 0) {
                holder.changeGroup.setBackgroundResource(upBackground);
            }
            else if (doubleChange < 0) {
                holder.changeGroup.setBackgroundResource(downBackground);
            }
            else {
                holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
                change = "- -";
                changePercent = "- -";
            }

            // The price is set only on this path; the catch shows "0" instead.
            holder.priceView.setText(cursor.getString(cursor.getColumnIndex("_price")));

        } catch (NumberFormatException | NullPointerException e) {
            holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
            holder.priceView.setText("0");
            change = "- -";
            changePercent = "- -";
        }
        holder.changeView.setText(showChange ? changePercent : change);

        // Any nonzero _alert shows the marker, and 0 hides it.
        int alert = cursor.getInt(cursor.getColumnIndex("_alert"));
        holder.alertView.setVisibility(alert == 0 ? View.GONE : View.VISIBLE);

    }
    
    
}
