/*
 * Lists account positions by symbol and computes each row's change and day figures from string
 * prices each time the row is drawn. updatePositions merges position snapshots, and updateQuote
 * writes the latest price and previous close into matching rows. getView then turns those fields
 * into signed, colored text. A shared click listener flips shiftFlag, so all rows switch between
 * amounts and percentages together. The up and down backgrounds are chosen once in the
 * constructor.
 */
package com.alvobex.trade.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.trading.Contract;
import com.app.trading.Quote;
import com.alvobex.alvobex.R;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;

public final class PositionSymbolAdapter extends BaseAdapter {
    private Context context = null;
    private int upBackground;
    private int downBackground;
    private ArrayList<Contract> positions = new ArrayList<Contract>();
    boolean shiftFlag = false;

    public PositionSymbolAdapter(Context context) {
        new DecimalFormat("#.##");
        this.context = context;

        context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // When c.d(context) returns 1, the up and down backgrounds keep their own drawables; for
        // any other value the two are swapped.
        if (android.support.v4.app.c.d(context) == 1) {
            this.upBackground = R.drawable.bg_rect_round_value_up;
            this.downBackground = R.drawable.bg_rect_round_value_down;
            this.context.getResources().getColor(R.color.colorValueDown);
            this.context.getResources().getColor(R.color.colorValueUp);
        } else {
            this.upBackground = R.drawable.bg_rect_round_value_down;
            this.downBackground = R.drawable.bg_rect_round_value_up;
            this.context.getResources().getColor(R.color.colorValueUp);
            this.context.getResources().getColor(R.color.colorValueDown);
        }

        this.context.getResources().getColor(R.color.material_blue_grey_800);
    }

    /**
     * New symbols are appended. A known symbol whose position is exactly the string "0" is
     * removed. A known symbol with any other position takes the incoming contract in its row.
     */
    public final void updatePositions(ArrayList<Contract> pos) {
        for (int i = 0; i < pos.size(); i++) {
            boolean found = false;
            Contract contract = pos.get(i);
            int j = 0;

            // Linear search by symbol: j ends at the match, or at positions.size() when there is
            // none. A new symbol is appended even if its position is "0". A later contract in pos
            // with the same symbol overwrites or removes the row an earlier one left.
            while (j < positions.size())
                if (positions.get(j).symbol.equals(contract.symbol)) {
                    found = true;
                    break;
                } else
                    j++;

            // a known symbol with a zero position is dropped from the list
            if (found && contract.accountPosition.equals("0"))
                positions.remove(j);
            else if (found)
                positions.set(j, contract);
            else
                positions.add(contract);
        }

        notifyDataSetChanged();
    }

    /**
     * Every row whose symbol equals the quote's is updated, not only the first. A quote with no
     * symbol changes nothing but still notifies.
     */
    public final void updateQuote(Quote quote) {
        for (int i = 0; i < positions.size(); i++)
            if (quote.symbol != null && positions.get(i).symbol.equals(quote.symbol)) {
                positions.get(i).marketPrice = quote.price;
                Double mktPrice = Double.valueOf(positions.get(i).marketPrice);
                // pnl takes the previous close and avgCost the market price minus it. For example,
                // price 105 and close 100 store pnl 100 and avgCost 5, which getView shows as a
                // day figure of 50.00 for 10 units, or 5.00%. A price that cannot be parsed throws
                // NumberFormatException here.
                positions.get(i).pnl = Double.valueOf(quote.prevClosePx);
                double price = mktPrice.doubleValue() - positions.get(i).pnl;
                positions.get(i).avgCost = price;
            }

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return positions.size();
    }

    @Override
    public final Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    // toggles between absolute and percentage values
    final View.OnClickListener clickListener = new View.OnClickListener() {
        // One listener is attached to every row's changeGroup, so a tap on any row flips the
        // display of all rows.
        @Override
        public final void onClick(View v) {
            shiftFlag = !shiftFlag;
            notifyDataSetChanged();
        }
    };

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View positionView = convertView;
        PositionViewHolder holder = null;

        if (convertView == null) {
            holder = new PositionViewHolder(this);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            positionView = inflater.inflate(R.layout.listitem_position_symbol, null);

            holder.symbolName = (TextView) positionView.findViewById(R.id.tv_symbol_name);
            holder.positionNum = (TextView) positionView.findViewById(R.id.tv_position_num);
            holder.currPrice = (TextView) positionView.findViewById(R.id.tv_curr_price);
            holder.positionCost = (TextView) positionView.findViewById(R.id.tv_position_cost);
            holder.dayPnl = (TextView) positionView.findViewById(R.id.tv_day_pnl);
            holder.change = (TextView) positionView.findViewById(R.id.tv_change);
            holder.changeGroup = positionView.findViewById(R.id.change_group);

            positionView.setTag(holder);
        }

        holder = (PositionViewHolder) positionView.getTag();

        Contract contract = (Contract) getItem(position);
        holder.symbolName.setText(contract.symbol);
        holder.positionNum.setText(contract.accountPosition);
        holder.currPrice.setText(contract.marketPrice);
        holder.changeGroup.setOnClickListener(clickListener);
        DecimalFormat format = new DecimalFormat("#0.00");

        // These parses run before the try block, so a value Double.valueOf cannot read throws out
        // of getView.
        double mktPrice = Double.valueOf(contract.marketPrice).doubleValue();
        double posCost = Double.valueOf(contract.avgPrice).doubleValue();
        double posNum = Double.valueOf(contract.accountPosition).doubleValue();
        holder.positionCost.setText(format.format(posCost));

        String dayPnlStr = "";
        double numDayPnl = contract.avgCost * posNum;
        dayPnlStr = dayPnlStr + format.format(numDayPnl);

        // The day percentage is avgCost relative to pnl; when the market price is 0 it is replaced
        // by 0.00%.
        String dayPnlPerc = format.format(contract.avgCost * 100.0 / contract.pnl) + "%";
        String changeNumStr;
        String changeVal;

        // With a zero market price no change is computed; its "0" then parses to 0 below, and both
        // change texts become "- -".
        if (mktPrice == 0.0) {
            changeNumStr = "0";
            changeVal = "0";
            dayPnlPerc = "0.00%";
        } else {
            changeNumStr = "";
            // For example, 10 units at cost 50 now priced at 55 give a change of 50.00 and 10.00%.
            double numChange = posNum * (mktPrice - posCost);
            changeNumStr = changeNumStr + format.format(numChange);
            String changePerc = format.format((Double.valueOf(mktPrice).doubleValue() - posCost) * 100.0 / posCost);
            changeVal = changePerc + "%";
        }

        try {
            // The sign test reads the rounded text, so a change of 0.004 formats as 0.00 and shows
            // as neutral "- -". Only positive values get an explicit plus sign; negative values
            // already carry their minus.
            double dayPnl = format.parse(changeNumStr).doubleValue();
            if (dayPnl > 0.0) {
                changeNumStr = "+" + changeNumStr;
                changeVal = "+" + changeVal;
            }

            if (dayPnl > 0.0)
                holder.changeGroup.setBackgroundResource(upBackground);
            else if (dayPnl < 0.0)
                holder.changeGroup.setBackgroundResource(downBackground);
            else {
                holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
                changeNumStr = "- -";
                changeVal = "- -";
            }
        } catch (NullPointerException | NumberFormatException | ParseException ex) {
            holder.changeGroup.setBackgroundResource(R.drawable.bg_rect_round_normal);
            changeNumStr = "- -";
            changeVal = "- -";
        }

        // With shiftFlag false, the change amount and the day amount are shown; with it true, both
        // percentages are shown.
        holder.change.setText(!shiftFlag ? changeNumStr : changeVal);
        holder.dayPnl.setText(shiftFlag ? dayPnlPerc : dayPnlStr);

        return positionView;
    }
}
