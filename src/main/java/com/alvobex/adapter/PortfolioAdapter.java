/*
 * Lists portfolio summaries with a name, an icon for the first three rows, profit, win rate and a
 * follow button. The constructor picks which color resource marks gains and which marks losses
 * from c.d(context), and pnlColor applies that choice to profit and win rate. The button label
 * comes from PortfolioDao.hasPortfolio at bind time, and each click asks it again to choose
 * between c.b and c.a.
 */
package com.alvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.c;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.market.portfolio.PortfolioSummary;
import com.app.db.PortfolioDao;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;

public final class PortfolioAdapter extends BaseAdapter{
	Context context;
	private ArrayList<PortfolioSummary> portfolios = null;
    private int upColor;
    private int downColor;
	public PortfolioAdapter(Context context){
		this.context = context;
		portfolios = new ArrayList<PortfolioSummary>();
        // When c.d(context) returns 1, gains use colorValueUp and losses colorValueDown; any other
        // value swaps the two.
        if(c.d(context) == 1){
            upColor = R.color.colorValueUp;
            downColor = R.color.colorValueDown;
        }else{
            upColor = R.color.colorValueDown;
            downColor = R.color.colorValueUp;
        }

	}
	
	/**
	 * Replaces the whole list by reference and redraws.
	 */
	public final void setPortfolios(ArrayList<PortfolioSummary> portfolios){
		this.portfolios = portfolios;
		this.notifyDataSetChanged();
	}
	@Override
	public final int getCount() {
		return this.portfolios.size();
	}

	@Override
	public final Object getItem(int position) {
		return portfolios.get(position);
	}

	@Override
	public final long getItemId(int position) { 
		return 0;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup arg2) {
		// The context must be an Activity because its inflater is read through a cast.
		if(convertView == null)
			convertView = ((Activity)context).getLayoutInflater().inflate(R.layout.listitem_portfolio, arg2,false);
		
		ImageView icon = (ImageView) convertView.findViewById(R.id.iv_portfolio_icon);
		TextView portfolioName = (TextView) convertView.findViewById(R.id.tv_portfolio_name);
		TextView pnl = (TextView) convertView.findViewById(R.id.tv_pnl);
		TextView totalPos = (TextView) convertView.findViewById(R.id.tv_total_position);
		TextView winRate = (TextView) convertView.findViewById(R.id.tv_win_rate);
		TextView followBtn = (TextView) convertView.findViewById(R.id.follow);
		TableRow divider = (TableRow) convertView.findViewById(R.id.tb_portfolio_divider);
		divider.findViewById(R.id.tv_divider_title);
		final PortfolioSummary item = (PortfolioSummary) getItem(position);

		// Only positions 0 to 2 set an icon. Later rows show no icon.
		if(position == 0) {
			icon.setImageResource(R.drawable.ic_mei);
		} else if(position == 1) {
			icon.setImageResource(R.drawable.ic_man);
		} else if(position == 2) {
			icon.setImageResource(R.drawable.ic_doramon);
		} else {
			icon.setImageDrawable(null);
		}
		portfolioName.setText(item.getName());
		// The divider row is hidden on every bind.
		divider.setVisibility(View.GONE);
		
		PortfolioDao.getInstance(context);
		if(PortfolioDao.hasPortfolio(item.getId())){
			followBtn.setText(context.getString(R.string.has_followed));
			followBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_rect_round_normal));
		}else{
			followBtn.setText(context.getString(R.string.not_followed));
			followBtn.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.bg_rect_round_check));
		}
		// A new listener is set on each bind and captures this row's item, so a recycled button
		// acts on the portfolio it now shows.
		followBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PortfolioDao.getInstance(context);
				if(PortfolioDao.hasPortfolio(item.getId())){
					c.b(context, item.getId(), TBApplication.getCurrentUser().email, "IB");
				}else{
					c.a(context, item.getId(), TBApplication.getCurrentUser().email, "IB");
				}
			}
		});
		totalPos.setText(""+item.getMaxProfit());
		// "#.##" with zero minimum fraction digits keeps at most two decimals and drops trailing
		// zeros, so 12.5 prints as "12.5" and 3.0 as "3".
		DecimalFormat df = new DecimalFormat("#.##");
		df.setMinimumFractionDigits(0);
		pnl.setText(df.format(item.getPnl()));
		pnl.setTextColor(pnlColor(item.getPnl()));

		// The rate is scaled by 100 for display, so 0.456 shows "45.6%", while the color uses the
		// raw value, so any positive rate gets the gain color.
		winRate.setText(df.format(item.getWinMonRate()*100)+"%");
		winRate.setTextColor(pnlColor(item.getWinMonRate()));
		return convertView;
	}
	
	/**
	 * Values above zero get the gain color and values below zero the loss color; zero, and NaN
	 * because both comparisons fail, stay black.
	 */
	private int pnlColor(double profit){
		int color = Color.BLACK;
		if(profit>0){
			color = context.getResources().getColor(upColor);
		}else if(profit<0){
			color = context.getResources().getColor(downColor);
		}else{
			color = Color.BLACK;
		}
		return color;
	}

}
