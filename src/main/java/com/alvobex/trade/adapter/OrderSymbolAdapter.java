/*
 * Lists trading orders, merging each update by order id and drawing every row through a cached
 * OrderViewHolder. The adapter keeps a reference to the list it was given and edits it in place,
 * so the caller's list sees the same changes. Labels for action, status and price type come from
 * IBExchange, and the status text is colored by order status.
 */
package com.alvobex.trade.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alvobex.trade.exchange.IBExchange;
import com.app.trading.OrderUpdate;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public final class OrderSymbolAdapter extends BaseAdapter {
    private Context context = null;
    private ArrayList<OrderUpdate> orders = new ArrayList<OrderUpdate>();

    public OrderSymbolAdapter(Context context, ArrayList<OrderUpdate> orders) {
        this.context = context;
        this.orders = orders;
    }

    /**
     * An update for a known order id replaces that row in place. An unknown id is inserted at the
     * top, so the order seen most recently for the first time appears first.
     */
    public final void updateOrder(OrderUpdate update) {
        boolean found = false;

        for (int i = 0; i < orders.size(); i++) {
            if (orders.get(i).orderId == update.orderId) {
                orders.remove(i);
                orders.add(i, update);
                found = true;
                break;
            }
        }

        if (!found)
            orders.add(0, update);

        notifyDataSetChanged();
    }

    @Override
    public final int getCount() {
        return orders.size();
    }

    @Override
    public final Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public final long getItemId(int position) {
        return 0;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View orderView = convertView;
        OrderViewHolder holder = null;

        // Views are inflated and looked up once; the holder then stays on the view's tag, so
        // recycled rows skip the lookups.
        if (convertView == null) {
            holder = new OrderViewHolder(this);

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            orderView = inflater.inflate(R.layout.listitem_order_symbol, null);

            holder.symbolName = (TextView) orderView.findViewById(R.id.tv_symbol_name);
            holder.buySell = (TextView) orderView.findViewById(R.id.tv_buy_sell);
            holder.volume = (TextView) orderView.findViewById(R.id.tv_trade_volume);
            holder.price = (TextView) orderView.findViewById(R.id.tv_trade_price);
            holder.status = (TextView) orderView.findViewById(R.id.tv_trade_status);
            holder.type = (TextView) orderView.findViewById(R.id.tv_type);
            holder.date = (TextView) orderView.findViewById(R.id.tv_date);
            orderView.findViewById(R.id.tv_time);

            orderView.setTag(holder);
        }

        holder = (OrderViewHolder) orderView.getTag();

        OrderUpdate order = (OrderUpdate) getItem(position);
        holder.symbolName.setText(order.symbol);
        holder.buySell.setText(IBExchange.getActionLabel(context, order.direction));
        // remaining + filled is evaluated first, then turned into text by the trailing empty
        // string; with numeric fields this shows their sum.
        holder.volume.setText(order.remaining + order.filled + "");
        holder.price.setText(order.limitPrice + "");
        holder.status.setText(IBExchange.getStatusLabel(context, order.orderStatus));
        int statusColor = Color.BLACK;

        // No status gives black, "Inactive" gives red, and any other status gives blue.
        if (order.orderStatus == null)
            statusColor = Color.BLACK;
        else if (order.orderStatus.equals("Inactive"))
            statusColor = Color.RED;
        else
            statusColor = Color.BLUE;

        holder.status.setTextColor(statusColor);
        holder.type.setText(IBExchange.getPriceTypeLabel(context, order.orderType));

        return orderView;
    }
}
