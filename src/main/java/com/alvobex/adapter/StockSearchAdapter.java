/*
 * Lists stock search results by symbol, country and company text, and opens StockRiverActivity for
 * the result the user taps. Each row view carries its Instrument as a tag, so the click handler
 * reads the tapped result from the view instead of from a position.
 */
package com.alvobex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.market.portfolio.Instrument;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.alvobex.R;

import java.util.List;

public final class StockSearchAdapter extends BaseAdapter {

	private List<Instrument> results;
	Context context;
	
	public StockSearchAdapter(Context context, List<Instrument> results){
		this.results = results;
		this.context = context;
	}
	@Override
	public final int getCount() {
		return results == null ? 0 : results.size();//return 0 if no result found
	}

	@Override
	public final Object getItem(int index) {
		return results.get(index);
	}

	@Override
	public final long getItemId(int position) {
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			LayoutInflater layoutInfalter = (LayoutInflater) context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = layoutInfalter.inflate(R.layout.listitem_stock_search_result, null);

		}
		
		TextView stockName = (TextView) convertView.findViewById(R.id.tv_search_stockname);
		TextView stockCountry = (TextView) convertView.findViewById(R.id.tv_search_country);
		TextView stockCompany = (TextView) convertView.findViewById(R.id.tv_search_company);
		
		stockName.setText(results.get(position).symbol);
		stockCountry.setText(results.get(position).country);
		stockCompany.setText(results.get(position).text);
		
		// The tag is refreshed on every bind, so a recycled row opens the instrument it now shows.
		convertView.setTag(results.get(position));
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, StockRiverActivity.class);
				Instrument stock = (Instrument)arg0.getTag();
				// The Instrument goes into the Intent under the "TBPush_PriceAlert" key, so it has
				// to be Serializable or Parcelable for this putExtra call to compile.
				intent.putExtra("TBPush_PriceAlert", stock);
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}
