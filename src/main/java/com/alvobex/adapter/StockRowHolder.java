/*
 * Holds the five views of one stock row, looked up once when the row is inflated. StockRankAdapter
 * stores it in the row's tag and reuses it when the row is recycled.
 */
package com.alvobex.adapter;

import android.view.View;
import android.widget.TextView;

import com.alvobex.alvobex.R;

final class StockRowHolder {
   TextView company;
    TextView stockName;
    TextView price;
    TextView change;
   /**
    * This is a plain View, because the adapter only sets its background and its click listener.
    */
   View changeGroup;

    /**
     * The adapter argument is not stored. Only the row view is used for the lookups.
     */
    public StockRowHolder(StockRankAdapter stockRankAdapter, View convertView) {
        company = (TextView) convertView.findViewById(R.id.tv_company);
        stockName = (TextView) convertView.findViewById(R.id.tv_stock_name);
        price = (TextView) convertView.findViewById(R.id.tv_price);
        change = (TextView) convertView.findViewById(R.id.tv_change);
        changeGroup = convertView.findViewById(R.id.change_group);
    }
}
