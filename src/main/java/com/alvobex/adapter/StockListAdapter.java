/*
 * Shows instruments with symbol, price, optional company text, a change badge and a price-alert
 * mark. Live prices come in through updatePrice, which edits the matching Instrument in place,
 * while setStocks replaces the whole list; both redraw. colorMode picks how rises and falls are
 * colored, and showCompany decides once for the whole adapter whether the company line appears.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.market.portfolio.Instrument;
import com.alvobex.alvobex.R;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class StockListAdapter extends BaseAdapter{
    private Context context;
    private int colorMode;
    private boolean showCompany = true;

    ArrayList<Instrument> stocks = new ArrayList<Instrument>();

    /**
     * A null list keeps the empty list the field starts with; setStocks also ignores null, so
     * stocks is never null.
     */
    public StockListAdapter(Context context, ArrayList<Instrument> stocks, int colorMode, boolean showCompany){
        if(stocks != null){
            this.stocks = stocks;
        }
        this.context = context;
        this.colorMode = colorMode;
        this.showCompany = showCompany;
    }
    

    /**
     * Only the first instrument whose symbol and exchange both match is changed; the list redraws
     * even when nothing matched.
     */
    public final void updatePrice(String tradingSymbol,String exchange,double lastPrice, double change,double changeInPercent)
    {
    	for (int i = 0; i < this.stocks.size(); i++) {
			
    		String stockCode = this.stocks.get(i).symbol;
    		String stockExcha = this.stocks.get(i).exchange;
    		if(stockCode.equals(tradingSymbol) && stockExcha.equals(exchange))
    		{
    			this.stocks.get(i).price = lastPrice;
    			this.stocks.get(i).quote.netChgPrevDay = change;
    			this.stocks.get(i).quote.priceDelta = changeInPercent;
    			break;
    		}
		}
    	this.notifyDataSetChanged();
    }

    /**
     * A null argument is ignored, keeping the current list and skipping the redraw.
     */
    public final void setStocks(ArrayList<Instrument> stocks){
        if(stocks != null){
            this.stocks = stocks;
            this.notifyDataSetChanged();
        }
    }

	@Override
	public int getCount() {
		return stocks.size();
	}

	@Override
	public Object getItem(int position) {
        // Position 0 and any negative position both return the first stock.
        if(position > 0)
		    return stocks.get(position);
        else
            return stocks.get(0);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null)
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.listitem_stock_list, parent,false);
		
		TextView name = (TextView) convertView.findViewById(R.id.tv_stock_name);
		TextView price = (TextView) convertView.findViewById(R.id.tv_price);
		TextView company = (TextView) convertView.findViewById(R.id.tv_company);
		TextView change = (TextView) convertView.findViewById(R.id.tv_change);
		ImageView alert = (ImageView) convertView.findViewById(R.id.iv_alert);

        Instrument currentStock = stocks.get(position);
		name.setText(currentStock.symbol);
        // "#.##" keeps at most two decimals, so 12.5 prints as "12.5" and 3.0 as "3".
        DecimalFormat df = new DecimalFormat("#.##");
		price.setText(df.format(currentStock.price));
        if(showCompany)
            company.setText(currentStock.text);
        else{
            company.setVisibility(View.GONE);
        }
        // With a nonzero price the text is change plus percent, with a plus sign added for rises:
        // 1.5 and 2.3 give "+1.5 (2.3%)". A zero price keeps the change but shows a fixed zero
        // percent.
        if(currentStock.price!=0){
	        if(currentStock.quote.netChgPrevDay > 0){
	        	change.setText("+"+currentStock.quote.netChgPrevDay+" ("+currentStock.quote.priceDelta+"%)");
	        }else{
	        	change.setText(currentStock.quote.netChgPrevDay+" ("+currentStock.quote.priceDelta+"%)");
	        }
        }else{
        	change.setText(currentStock.quote.netChgPrevDay+" (0.0 %)");
        }
        // In colorMode 0 rises use stockriver_green and falls a fixed RGB color; mode 1 swaps
        // them; other modes, and an unchanged price in any mode, use one fixed parsed color.
        if(currentStock.quote.netChgPrevDay > 0){
            if(colorMode ==0){
                change.setBackgroundColor(context.getResources().getColor(R.color.stockriver_green));
            }else if(colorMode == 1) {
                change.setBackgroundColor(Color.rgb(220, 30, 30));
            }else{
                change.setBackgroundColor(Color.parseColor("#fa929292"));
            }
        }

        else if (currentStock.quote.netChgPrevDay < 0){
            if(colorMode ==0){
                change.setBackgroundColor(Color.rgb(220, 30, 30));
            }else if(colorMode == 1){
                change.setBackgroundColor(context.getResources().getColor(R.color.stockriver_green));
            }else{
                change.setBackgroundColor(Color.parseColor("#fa929292"));
            }
        }else{
            change.setBackgroundColor(Color.parseColor("#fa929292"));
        }


        // if is has bandID , show priceAlert Mark
        if(currentStock.bandId!=null && currentStock.bandId.length()>0)
            alert.setVisibility(View.VISIBLE);
        else
            alert.setVisibility(View.GONE);
		
		return convertView;
	}


}
