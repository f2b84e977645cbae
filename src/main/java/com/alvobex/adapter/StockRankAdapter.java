/*
 * List adapter for a ranked stock list. Row 0 is a header with the last-update time and a progress
 * bar, and each later row shows one Instrument. Tapping any row's change badge flips showPercent
 * for the whole list and redraws it, switching between the net change and the percent text. Row
 * views hold a StockRowHolder in their tag, so recycled views skip the lookups. The badge colour
 * is picked from a rise/fall drawable pair chosen once at construction.
 */
package com.alvobex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.market.portfolio.Instrument;
import com.alvobex.alvobex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class StockRankAdapter extends StockListAdapter {

    /**
     * This is shared by all rows, so one tap switches every row's badge.
     */
    boolean showPercent = false;
    private DecimalFormat priceFormat = new DecimalFormat("#.##");
    private int fallBackground;
    private int riseBackground;
    private LayoutInflater inflater;
    private String lastUpdate;
    private View.OnClickListener toggleListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            showPercent = !showPercent;
            notifyDataSetChanged();

        }
    };

    public StockRankAdapter(Context context, ArrayList<Instrument> stocks1,
            int preference, boolean selectable) {
        // The last argument is always true here, whatever selectable is passed.
        super(context, stocks1, preference, true);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When this check returns 1, rises get the "up" drawable and falls the "down" one. Any
        // other result swaps the pair.
        if (android.support.v4.app.c.d(context) == 1) {
            riseBackground = R.drawable.bg_rect_round_value_up;
            fallBackground = R.drawable.bg_rect_round_value_down;
        } else {
            riseBackground = R.drawable.bg_rect_round_value_down;
            fallBackground = R.drawable.bg_rect_round_value_up;
        }

    }

    // one extra row for the header
    @Override
    public final int getCount() {
        return stocks.size() + 1;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // The header is inflated fresh on every call and never takes convertView.
        if (position == 0) {
            view = inflater.inflate(R.layout.header_robot_suggest, parent, false);
            TextView updateTime = (TextView) view.findViewById(R.id.tv_last_update);
            ProgressBar bar = (ProgressBar) view.findViewById(R.id.loading);
            // With zero or one stock loaded, the progress bar stays visible. It hides only from
            // two stocks upward.
            if (stocks.size() > 1)
                bar.setVisibility(View.GONE);
            updateTime.setText(lastUpdate);
        } else
            view = bindItem(convertView, parent, position);
        return view;
    }

    public final void setLastUpdate(String lastUpdate1) {
        lastUpdate = lastUpdate1;

        notifyDataSetChanged();
    }

    private View bindItem(View convertView, ViewGroup parent, int position) {
        StockRowHolder holder;
        View rowView;

        // A null tag marks a view that is not a stock row, such as the header. Such a view is not
        // reused, and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            rowView = inflater.inflate(R.layout.listitem_stock_list_better, parent, false);
            holder = new StockRowHolder(this, rowView);

            holder.changeGroup.setOnClickListener(toggleListener);
            rowView.setTag(holder);
        } else {
            rowView = convertView;
            holder = (StockRowHolder) convertView.getTag();
        }

        // The header takes position 0, so list position 1 maps to stocks index 0.
        Instrument stock = stocks.get(position - 1);
        holder.company.setText(stock.text);
        holder.stockName.setText(stock.symbol);
        String change = String.valueOf(stock.quote.netChgPrevDay);
        String dif = String.valueOf(stock.quote.priceDelta) + " %";
        try {
            // The sign of the net change decides both texts. For example, a net change of 1.5
            // gives "+1.5", and the percent text gets the same "+". A change of 0 sets the neutral
            // badge and "- -" for both.
            double d = Double.parseDouble(change);

            if (d > 0) {
                change = "+" + change;
                dif = "+" + dif;
            }
            if (d > 0) {
                holder.changeGroup.setBackgroundResource(riseBackground);
            } else if (d < 0) {
                holder.changeGroup.setBackgroundResource(fallBackground);
            } else {
                holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
                change = "- -";
                dif = "- -";
            }
            // The "#.##" pattern keeps at most two decimals and drops trailing zeros. For example,
            // 3.10 shows as "3.1" and 3.0 shows as "3".
            holder.price.setText(priceFormat.format(stock.price));
        }catch(NumberFormatException e) {
            holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
            holder.price.setText("0");
            change = "- -";
            dif = "- -";
        }catch(NullPointerException e1)
        {
            holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
            holder.price.setText("0");
            change ="- -";
            dif = "- -";
        }

        // The text is chosen at bind time, so a toggle takes effect through the
        // notifyDataSetChanged in toggleListener.
        holder.change.setText(showPercent ? dif : change);

        return rowView;
    }



}
