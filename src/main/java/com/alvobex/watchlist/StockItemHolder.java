/*
 * Looks up a stock row's views once, when StockListAdapter inflates the row, so bindView can reach
 * them through the view's tag.
 */
package com.alvobex.watchlist;

import android.view.View;
import android.widget.TextView;

import com.alvobex.alvobex.R;

final class StockItemHolder {
    TextView companyView;
    TextView stockNameView;
    TextView changeView;
    TextView priceView;
    /**
     * The tappable area whose background shows a rise, a fall or no change; StockListAdapter
     * attaches its change/percent toggle here.
     */
    View changeGroup;
    View alertView;

    public StockItemHolder(StockListAdapter adapter, View view) {
        companyView = (TextView)view.findViewById(R.id.tv_company);
        stockNameView = (TextView)view.findViewById(R.id.tv_stock_name);
        priceView = (TextView)view.findViewById(R.id.tv_price);
        changeView = (TextView)view.findViewById(R.id.tv_change);
        changeGroup = view.findViewById(R.id.change_group);
        alertView = view.findViewById(R.id.alert);
    }

}
