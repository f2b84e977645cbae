/*
 * Shows one instrument's detail screen: a quote header, a candle chart with period and line-type
 * controls, a trade entry and a message list. The instrument arrives in the fragment arguments.
 * onCreateView wires the views and starts the company-info and message-list requests, whose
 * replies come back through onNetworkResult by request code. onResume rebuilds the chart and
 * registers for market data, and onPause removes the registration and clears the shared UI
 * handler. Each quote update for this symbol goes into a QuoteHeaderUpdateTask posted on that
 * handler, paired with the previous update kept in lastStock.
 */
package com.alvobex.Fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.app.trading.OrderRequest;
import com.market.listener.AlertUpdateListener;
import com.stock.listener.ChartListener;
import com.market.listener.ResultListener;
import com.stock.marketdata.MarketDataManager;
import com.stock.marketdata.StockChartView;
import com.market.portfolio.Instrument;
import com.rentavan.charts.ShinobiChart;
import com.alvobex.Activity.AddMessageActivity;
import com.alvobex.Activity.FollowMeSeries.ManageOrderActivity;
import com.alvobex.View.MeasuredListView;
import com.alvobex.View.RefreshListener;
import com.alvobex.message.adapter.ReplyThreadAdapter;
import com.alvobex.model.SNSMessageList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.StockRiverApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.watchlist.WatchListSelectDialogFragment;

import java.text.DecimalFormat;

public final class StockRiverInfoFragment extends TBBaseFragment implements
ResultListener, ChartListener, AlertUpdateListener, RefreshListener{
    /**
     * Static, so the previous quote outlives any one instance; onStockUpdated resets it when the
     * symbol differs.
     */
    private static Instrument lastStock = null;
    /**
     * Shared by all instances; it is null after onPause, which stops header updates from being
     * posted until the next onResume.
     */
    private static Handler uiHandler;
    private View rootView;
    private TextView stockNameView;
    private TextView companyView;
    TextView priceView;
    private TextView changeView;
    private TextView timeView;
    StockChartView chart;
    private RadioGroup periodGroup;
    private ToggleButton lineTypeToggle;
    private FrameLayout tradeContainer;
    private MeasuredListView messageList;
    private ReplyThreadAdapter listAdapter;
    Instrument stock;
    ProgressBar loadingBar;
    ScrollView scrollView;
    /**
     * Read by QuoteHeaderUpdateTask: 0 and 1 choose which sign of a change shows green, and any
     * other value leaves both views white.
     */
    int colorScheme;
    LinearLayout snapshotLayout = null;
    /**
     * Shows up to four fraction digits, so 12.345678 appears as 12.3457.
     */
    DecimalFormat priceFormat = new DecimalFormat("#.####");
    /**
     * True until the first message list arrives; onRefresh ignores pulls while it is set.
     */
    private boolean listPending = true;
    /**
     * Set for one second after a like, reply or retweet count changes; onRefresh ignores pulls
     * while it is set.
     */
    boolean refreshing = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The "stock" argument must be present, because stock is dereferenced on the next line.
        stock = (Instrument) getArguments().get("stock");
        // The company text is missing, so it is requested with code 115; case 115 in
        // onNetworkResult fills companyView when the reply arrives.
        if (stock.text == null)
            StockRiverApi.loadRiverWithToken(com.alvobex.model.Instrument.toKey(stock), "115");
        colorScheme = android.support.v4.app.c.d(getActivity());
        rootView = inflater.inflate(R.layout.fragment_stockriver_info, container, false);
        // The message list loads every time the view is created; its reply comes back as code 102.
        StockRiverApi.loadRiverList(com.alvobex.model.Instrument.toKey(stock), "102");
        setHasOptionsMenu(true);
        loadingBar = (ProgressBar)rootView.findViewById(R.id.pb_char_loading);
        snapshotLayout = (LinearLayout)rootView.findViewById(R.id.ll_for_snapshot);
        scrollView = (ScrollView)rootView.findViewById(R.id.scroll_main);
        periodGroup = (RadioGroup) rootView.findViewById(R.id.period);
        periodGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The period is applied to the chart before the candles reload; the loading bar
                // shown here is hidden again by onChartUpdated.
                updatePeriod();
                if (chart != null) {
                    chart.loadCandles(stock);
                    loadingBar.setVisibility(View.VISIBLE);
                }
            }
        });
        lineTypeToggle = (ToggleButton) rootView.findViewById(R.id.line_type);
        // Clearing all three texts leaves the toggle with no label in either state.
        lineTypeToggle.setText(null);
        lineTypeToggle.setTextOn(null);
        lineTypeToggle.setTextOff(null);
        if (android.support.v4.app.c.c(getContext()) == 1) {
            lineTypeToggle.setChecked(true);
        }
        lineTypeToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (chart != null) {
                    // Checked selects interval 1 and unchecked selects 0; the cached candles are
                    // redrawn rather than reloaded.
                    if (isChecked)
                        chart.setInterval(1);
                    else
                        chart.setInterval(0);
                    chart.showCachedCandles(stock);
                }
            }
        });
        messageList = (MeasuredListView) rootView.findViewById(R.id.lv_msg);
        messageList.setRefresher(this);
        stockNameView = (TextView) rootView.findViewById(R.id.tv_stockriver_stockname);
        stockNameView.setText(stock.symbol);
        companyView = (TextView) rootView.findViewById(R.id.tv_stockriver_company);
        companyView.setText("(" + stock.text + ")");
        priceView = (TextView) rootView.findViewById(R.id.tv_stockriver_price);
        changeView = (TextView) rootView.findViewById(R.id.tv_stockriver_change);
        timeView = (TextView) rootView.findViewById(R.id.tv_stockriver_time);
        tradeContainer = (FrameLayout) rootView.findViewById(R.id.fl_trade);
        // The trade entry stays visible only when country is "US" and the fourth field of the
        // returned object is not "simulate".
        if (!stock.country.equals("US") || android.support.v4.app.c.a(getContext()).fourth.equals("simulate"))
            tradeContainer.setVisibility(View.GONE);
        tradeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The order is prefilled with the price text the header currently shows, so it
                // follows the latest posted update.
                OrderRequest order = new OrderRequest(stock.symbol, stock.exchange, priceView.getText().toString());
                Intent intent = new Intent(getActivity(), ManageOrderActivity.class);
                intent.putExtra("order_mode", 0);
                intent.putExtra("order_data", order);
                startActivity(intent);
            }
        });
        listAdapter = new ReplyThreadAdapter(getActivity());
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A no-argument Handler binds to the current thread's looper, and onResume runs on the
        // main thread, so posted header tasks run there.
        if (uiHandler == null) {
            uiHandler = new Handler();
        }
        MarketDataManager.getInstance(getActivity());
        // Registers for stock updates and connection results; onPause removes both.
        MarketDataManager.addObserver(this);
        MarketDataManager.getInstance(getActivity()).setConnectionListener(this);
        TableRow row = (TableRow) rootView.findViewById(R.id.tb_chart);
        // A new chart view is built on every resume, and the old one is first removed from the row
        // so that only one stays attached.
        if (chart != null) {
            row.removeView(chart);
            chart = null;
        }
        chart = new StockChartView(getActivity().getApplicationContext());
        chart.setInterval(android.support.v4.app.c.c(getActivity()));
        chart.setVisibleCount(android.support.v4.app.c.d(getContext()));
        chart.setListener(this);
        row.addView(chart);
        // This must come after the chart is created, because updatePeriod returns early while
        // chart is null.
        updatePeriod();
        chart.loadCandles(stock);
    }

    @Override
    public void onPause() {
        super.onPause();
        MarketDataManager.getInstance(getActivity());
        MarketDataManager.removeObserver(this);
        MarketDataManager.getInstance(getActivity()).setConnectionListener(null);
        // Clearing the static handler stops onStockUpdated from posting header tasks while the
        // fragment is paused.
        uiHandler = null;
        if (chart != null) {
            chart.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (chart != null) {
            ViewGroup parent = (ViewGroup) chart.getParent();
            // Detaches the chart from whatever parent holds it before the reference is dropped.
            parent.removeView(chart);
            chart = null;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu is cleared first, so only the items inflated here remain.
        menu.clear();
        inflater.inflate(R.menu.menu_stock_river, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_watchlist:
                final WatchListSelectDialogFragment selector = new WatchListSelectDialogFragment();
                selector.setStock(stock);
                selector.show(getFragmentManager(), "watchlist_selector");
                break;
            case R.id.action_share_to_buzz: {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.share_stock_img_content)).setTitle(getString(R.string.share_title));
                builder.setPositiveButton(R.string.share_title, new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, int which) {
                        showProgress(R.string.generate_img);
                        // The snapshot arrives asynchronously, so the listener is attached before
                        // requestSnapshot is called.
                        chart.getShinobiChart().setOnSnapshotDoneListener(new ShinobiChart.OnSnapshotDoneListener() {
                            @Override
                            public void onSnapshotDone(Bitmap bitmap) {
                                // Draw the header views, then the horizontally stretched chart snapshot along the bottom
                                int width = snapshotLayout.getWidth();
                                Bitmap mergedImg = Bitmap.createBitmap(width, snapshotLayout.getHeight(), Bitmap.Config.RGB_565);
                                Canvas canvas = new Canvas(mergedImg);
                                snapshotLayout.draw(canvas);
                                Matrix m = new Matrix();
                                // The scaling is horizontal only: a 1080-pixel layout and a
                                // 540-pixel snapshot give an sx of 2, and the height stays the
                                // same.
                                float sx = (float) width / bitmap.getWidth();
                                m.postScale(sx, 1);
                                Bitmap bitmapScaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
                                // The scaled snapshot is drawn with its bottom edge at the bottom
                                // of the merged image, over whatever the layout drew there.
                                canvas.drawBitmap(bitmapScaled, 0, mergedImg.getHeight() - bitmap.getHeight(), new Paint(Paint.FILTER_BITMAP_FLAG));
                                // The file is saved to this cache path, and the same path is
                                // passed as the ImageForShare extra.
                                FileStore.saveBitmap(mergedImg, ImageUtils.getCachePath() + "share_img_to_buzz_cache");
                                hideProgress();
                                startActivity(new Intent().setClass(getActivity(), AddMessageActivity.class).
                                        putExtra("ImageForShare", ImageUtils.getCachePath() + "share_img_to_buzz_cache"));
                            }
                        });
                        chart.getShinobiChart().requestSnapshot();
                        dialog.dismiss();
                    }
                });

                builder.setNeutralButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
            break;
        }
        // Every item, handled or not, is reported as consumed.
        return true;
    }

    @Override
    protected void onNetworkResult(int requestCode, ApiResponse response) {
        // A reply whose network status is not 200 is ignored, whatever its request code.
        if (response.networkStatus != 200) {
            return;
        }
        switch (requestCode) {
            case 115:
                com.alvobex.model.Instrument info = new com.alvobex.model.Instrument(response.getDataObject());
                companyView.setText("(" + info.text + ")");
                break;
            case 40:
                // Code 40 reloads the message list, and that reply comes back as code 102.
                StockRiverApi.loadRiverList(com.alvobex.model.Instrument.toKey(stock), "102");
                break;
            case 102:
                // Only an SNSMessageList body is accepted, and the adapter is set again each time
                // a list arrives.
                if (response instanceof SNSMessageList && listAdapter != null) {
                    listAdapter.loadThreads((SNSMessageList) response);
                    messageList.setAdapter(listAdapter);
                    listPending = false;
                    // Posting the scroll, rather than calling it directly, lets it run after the
                    // current pass, once the list holds its new content.
                    scrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            scrollView.smoothScrollTo(0, 0);
                        }
                    }, 0);
                }
                break;
            case 124:
                if (response.statusCode == 200 && listAdapter != null) {
                    // itemId is parsed as a thread id; Long.valueOf throws NumberFormatException
                    // if it is not numeric.
                    long threadId = Long.valueOf(response.itemId);
                    listAdapter.incrementLikes(threadId);
                    // For one second after a counter change, onRefresh does nothing.
                    refreshing = true;
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = false;
                        }
                    }, 1000);
                }
                break;
            case 121:
                if (response.statusCode == 200 && listAdapter != null) {
                    long threadId = Long.valueOf(response.itemId);
                    listAdapter.incrementReplies(threadId);
                    refreshing = true;
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = false;
                        }
                    }, 1000);
                }
                break;
            case 122:
                if (response.statusCode == 200 && listAdapter != null) {
                    long threadId = Long.valueOf(response.itemId);
                    listAdapter.incrementRetweets(threadId);
                    refreshing = true;
                    messageList.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            refreshing = false;
                        }
                    }, 1000);
                }
                break;
            case 36:
                if (response.statusCode == 200 && listAdapter != null) {
                    long threadId = Long.valueOf(response.itemId);
                    // The view count updates without opening the one-second window used for likes,
                    // replies and retweets.
                    listAdapter.incrementViews(threadId);
                }
            default:
                break;
        }
    }

    @Override
    protected void initViews() {
        // The actions are the request-code strings handled in onNetworkResult; 37 has no case
        // there and ends in default.
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("102");
        filter.addAction("124");
        filter.addAction("121");
        filter.addAction("122");
        filter.addAction("37");
        filter.addAction("36");
        filter.addAction("40");
        filter.addAction("115");
        activity.registerReceiver(receiver, filter);
    }

    @Override
    public void onChartUpdated() {
        // Hides the loading bar that was shown when the candles started loading.
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // A pull scrolls to the top only after the first list has loaded and outside the
        // one-second window that follows a count change.
        if (!listPending && !refreshing)
            scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onResult(int state) {
        // Only state 1 subscribes this stock's quotes; any other state does nothing.
        if (state == 1) {
            MarketDataManager.getInstance(getActivity()).subscribeQuote(stock);
        }
    }

    @Override
    public void onStockUpdated(Instrument updated) {
        // Updates for other symbols are ignored, and the symbol match ignores letter case.
        if (updated.symbol.equalsIgnoreCase(stock.symbol)) {
            // On the first update of this stock the quote is its own previous, so the price
            // difference is 0 and the price shows white.
            if (lastStock == null || !lastStock.symbol.equalsIgnoreCase(updated.symbol))
                lastStock = updated;
            Logger2.debug(logTag, "current price: " + updated.price + "   time: " + updated.quote.label);
            // Copied to a local so that the null check and the post use the same reference.
            Handler handler = uiHandler;
            if (handler != null)
                handler.postDelayed(new QuoteHeaderUpdateTask(this, updated, lastStock, stockNameView, priceView, changeView, timeView), 0);
            // Stored after posting, so the next update's task compares against this one.
            lastStock = updated;
        }
    }

    void updatePeriod() {
        if (periodGroup == null || chart == null)
            return;
        // Any other id, including -1 when nothing is checked, leaves the chart's period unchanged.
        switch (periodGroup.getCheckedRadioButtonId()) {
            case R.id.min:
                chart.setPeriod("m1");
                break;
            case R.id.five_min:
                chart.setPeriod("m5");
                break;
            case R.id.hour:
                chart.setPeriod("h1");
                break;
            case R.id.day:
                chart.setPeriod("d1");
                break;
            case R.id.week:
                chart.setPeriod("w1");
                break;
        }
    }
}
