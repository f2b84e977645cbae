/*
 * Shows one portfolio passed in the intent: its profit figures, name and avatar, a follow toggle,
 * a list of merged trade records and a candle chart. Loading is chained through onResult. onResume
 * requests trade records; case 33 builds the list adapter and then requests accumulated history;
 * case 32 feeds that history to the chart. The followed flag is seeded from PortfolioDao and
 * changes only when a follow (34) or unfollow (35) result arrives, which also adds or deletes the
 * stored portfolio. onPause detaches the chart and adapter, and onResume rebuilds the chart each
 * time.
 */
package com.alvobex.Activity.FollowMeSeries;

import android.os.Bundle;
import android.support.v4.app.c;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.app.db.PortfolioDao;
import com.alvobex.trade.listener.ResultListener;
import com.app.network.PortfolioApi;
import com.app.trading.api.ApiResponse;
import com.stock.listener.ChartListener;
import com.stock.marketdata.StockChartView;
import com.market.portfolio.PortfolioSummary;
import com.market.portfolio.QuoteState;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.View.ChartHelper;
import com.alvobex.View.CircleImageView;
import com.alvobex.adapter.TradeRecordAdapter;
import com.alvobex.model.Trade;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PortfolioActivity extends ToolbarActivity implements ResultListener, ChartListener {
	CheckBox followCheckBox;
	private TextView pnlTotalView;
	private TextView pnlYearView;
	private TextView pnlMonthView;
	private TextView pnlWeekView;
	private CircleImageView avatarView;
	private TextView nameView;
	
	private RecyclerView recyclerView;
	
	private ChartHelper chartHelper;
	private int screenWidth;
	private DecimalFormat decimalFormat;
	
	private StockChartView chartView;

	Long ONE_YEAR = Long.valueOf("31536000000");
	Long ONE_MONTH = Long.valueOf("2592000000");
	PortfolioSummary portfolio;
	/**
	 * Mirrors whether PortfolioDao holds this portfolio; refreshFollowCheckBox pushes it back onto
	 * the check box after each follow or unfollow result.
	 */
	boolean followed;
	private TradeRecordAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_portfolio);
		setupToolbar(R.drawable.btn_back);
		
		portfolio = (PortfolioSummary) getIntent().getSerializableExtra("Portfolio");
		PortfolioDao.getInstance(this);
		// Needs the "Portfolio" extra; without it portfolio is null and this call throws. A
		// portfolio stored locally counts as followed.
		followed = PortfolioDao.hasPortfolio(portfolio.getId());
		
		pnlTotalView = (TextView) findViewById(R.id.tv_pnl_total);
		pnlYearView = (TextView) findViewById(R.id.tv_pnl_year);
		pnlMonthView = (TextView) findViewById(R.id.tv_pnl_month);
		pnlWeekView = (TextView) findViewById(R.id.tv_pnl_week);
		
		pnlTotalView.setText(portfolio.getPnl() +"");
		pnlYearView.setText(portfolio.getPnlYear() +"");
		pnlMonthView.setText(portfolio.getPnlMonth() +"");
		pnlWeekView.setText(portfolio.getPnlWeek() +"");
		
		recyclerView = (RecyclerView) findViewById(R.id.scrollableview);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
		
		nameView = (TextView) findViewById(R.id.name);
		avatarView = (CircleImageView) findViewById(R.id.avatar);
		
		nameView.setText(portfolio.getName());
		// Three fixed portfolio ids get a bundled avatar; any other id keeps whatever image the
		// layout already shows.
		if (portfolio.getId().equals("21c09a92-585e-49d6-82ed-923955264da8")) {
			avatarView.setImageResource(R.drawable.ic_mei);
		}else if (portfolio.getId().equals("7aad195d-00d5-4a27-9130-40b37e254cd1")) {
			avatarView.setImageResource(R.drawable.ic_man);
		}else if (portfolio.getId().equals("767d9cb9-d679-458c-98d2-7de47e408798")) {
			avatarView.setImageResource(R.drawable.ic_doramon);
		}
		
		followCheckBox = (CheckBox) findViewById(R.id.checkBox);
		// Keeps the label in step with the checked state whenever it changes, whether by a tap or
		// by setChecked from code.
		followCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					followCheckBox.setText(getResources().getString(R.string.has_followed));
				} else {
					followCheckBox.setText(getResources().getString(R.string.not_followed));
				}
			}
		});
		followCheckBox.setChecked(followed);
		// The label is also set directly because setChecked does not fire the change listener when
		// the state is unchanged, for example followed false on a box that is already unchecked.
		followCheckBox.setText(followed? getResources().getString(R.string.has_followed):getResources().getString(R.string.not_followed));
		// A tap toggles the box at once, but this branch reads followed as it was before the tap.
		// followed itself only changes in onResult cases 34 and 35, which then reset the box from
		// it.
		followCheckBox.setOnClickListener(new View.OnClickListener() {
			public final void onClick(View v) {
				if (followed) {
					c.b(PortfolioActivity.this, portfolio.getId(), TBApplication.getCurrentUser().email, "IB");
				} else {
					c.a(PortfolioActivity.this, portfolio.getId(), TBApplication.getCurrentUser().email, "IB");
				}
			}
		});
		
		// Caps formatted output at two decimals, so 3.14159 is formatted as 3.14.
		decimalFormat = new DecimalFormat();
		decimalFormat.setMaximumFractionDigits(2);
		
		final DisplayMetrics localDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
		// Full display width in pixels, used as the chart's width each time onResume builds it.
		screenWidth = localDisplayMetrics.widthPixels;
	}

	@Override
	protected void onResume() {
		super.onResume();
		c.a((ResultListener) this);
		PortfolioApi.getInstance(this);
		// First step of the chain in onResult: case 33 builds the trade list and only then
		// requests the accumulated history that case 32 draws.
		PortfolioApi.fetchTradeRecords(portfolio.getId(), "");

		// create and attach chart
		chartView = new StockChartView(this);
		chartView.setListener(this);
		chartView.setInterval(1);
		chartView.setPeriod("d1");
		// Height is 150 scaled by TBApplication.displayDensity, so 300 px when it is 2.0. Padding
		// is 16 scaled units on the sides and bottom and half that on top.
		chartView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, (int) (150.0 * TBApplication.displayDensity)));
		final int padding = (int) (16.0 * TBApplication.displayDensity);
		chartView.setPadding(padding, padding / 2, padding, padding);
		chartView.setListener(this);

		// A fresh chart is built on every resume, but the trade adapter survives a pause, so it is
		// reattached here. It stays null until the first case 33 result.
		if (adapter != null) {
			recyclerView.setAdapter(adapter);
		}

		chartHelper = new ChartHelper(getApplicationContext());
		chartHelper.attachChart(chartView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		c.b(this);
		// Unhooks the chart listener and the list adapter while paused; both chart objects are
		// dropped and rebuilt in the next onResume.
		chartView.setListener(null);
		recyclerView.setAdapter(null);
		// destroy chart
		chartView = null;
		chartHelper = null;
	}

	@Override
	public final void onChartUpdated() {
	}

	@Override
	public final void onResult(final int operation, final ApiResponse response) {
		final JSONObject jsonObject;
		switch (operation) {
			// Builds candles from the "historys" array inside "datas" and hands them to the chart.
			// A JSONException on the array is logged and the chart is left unchanged.
			case 32:
                jsonObject = response.getJsonObject("datas");
				try {
					final ArrayList<QuoteState> states = parseHistory(
							jsonObject.getJSONArray("historys"));
					chartView.showCandles(states);
					if (!states.isEmpty()) {
						final QuoteState tail = states.get(states.size() - 1);
						final QuoteState head = states.get(0);

						Math.abs(head.pnl);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 33:
                // Builds a new adapter from "recordMerges" and shows it before requesting
                // accumulated history, so the chart request waits for a parsed record list. A
                // JSONException skips both.
                try {
                    final ArrayList<Trade> trades = parseRecordMerges(response.getJsonObject("datas").getJSONArray("recordMerges"));
                    adapter = new TradeRecordAdapter(PortfolioActivity.this, chartHelper, trades);
                    recyclerView.setAdapter(adapter);
                    PortfolioApi.getInstance(this);
                    PortfolioApi.fetchAccumulatedHistory(portfolio.getId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
			// Follow succeeded: set the flag, confirm with a toast naming the portfolio, store the
			// portfolio, then resync the box.
			case 34://Follow
				followed = true;
				Toast.makeText(this, String.format(getString(R.string.has_follow_portfolio), portfolio.getName()), Toast.LENGTH_LONG).show();
				PortfolioDao.getInstance(getApplicationContext());
				PortfolioDao.addPortfolio(portfolio);
				refreshFollowCheckBox();
				break;
			// Mirrors case 34, clearing the flag and deleting the stored portfolio instead.
			case 35://UnFollow
				followed = false;
				Toast.makeText(this, String.format(getString(R.string.has_unfollow_portfolio), portfolio.getName()), Toast.LENGTH_LONG).show();
				PortfolioDao.getInstance(getApplicationContext());
				PortfolioDao.deletePortfolio(portfolio);
				refreshFollowCheckBox();
				break;
		}
	}

	private static ArrayList<QuoteState> parseHistory(JSONArray historyArray) {
		final ArrayList<QuoteState> states = new ArrayList<>();
		// Walks from the last index down, so the list is in reverse JSON order. An entry that
		// fails to parse is logged and skipped, and an empty array gives an empty list.
		for (int i = historyArray.length() - 1; i >= 0; i--) {
			try {
				final JSONObject jsonObject = historyArray.getJSONObject(i);
				final QuoteState state = new QuoteState(jsonObject);
				states.add(state);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		return states;
	}

	private static ArrayList<Trade> parseRecordMerges(final JSONArray jsonArrays) {
		final ArrayList<Trade> trades = new ArrayList<>();
		// Uses the same reverse walk and skip-on-error as parseHistory. The stable sort below then
		// orders by Trade's natural ordering, so only ties keep the reversed order.
		for (int i = jsonArrays.length() - 1; i >= 0; i--) {
			try {
				final JSONObject jsonObject = jsonArrays.getJSONObject(i);
				final Trade trade = new Trade(jsonObject);
				trades.add(trade);
			} catch (final JSONException e) {
				e.printStackTrace();
			}
		}
		Collections.sort(trades);
		return trades;
	}

	@Override
	public final void onRetry(int operation) {

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Home closes the screen and settings is consumed without action, both returning true;
		// every other item goes to the superclass.
		int id = item.getItemId();
		switch (id) {
			case android.R.id.home:
				finish();
				break;
			case R.id.action_settings:
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
		return true;
	}
	
	/**
	 * Resets the box from followed, undoing a tap's toggle if the result disagrees; the change
	 * listener then updates the label.
	 */
	private void refreshFollowCheckBox() {
		followCheckBox.setChecked(followed);
	}
}
