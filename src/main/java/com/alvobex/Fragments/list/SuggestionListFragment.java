/*
 * Shows one ranked instrument list, chosen by the SORT_TYPE_KEY argument, and streams live prices
 * into it. trackSuggestion maps argument 0, 1 or 2 to a loadRiverPage request carrying 116, 117 or
 * 118. initViews registers a receiver for the matching action string, and onNetworkResult handles
 * the same three ids. A successful reply converts the instruments, stores them in suggestions,
 * fills the adapter and subscribes them with MarketDataManager. Each price push then reaches
 * onStockUpdated and is posted to the shared handler as a StockRiverUpdateTask. onResume registers
 * the push listeners and onPause removes them.
 */
package com.alvobex.Fragments.list;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.content.Intent;
import android.widget.AdapterView;

import com.stock.marketdata.MarketDataManager;
import com.market.listener.AlertUpdateListener;
import com.market.listener.ConnectionListener;
import com.market.listener.PushListener;
import com.market.portfolio.Instrument;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Fragments.TBBaseFragment;
import com.alvobex.adapter.StockRankAdapter;
import com.alvobex.model.InstrumentList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.StockRiverApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

import java.util.ArrayList;

public final class SuggestionListFragment extends BaseListFragment implements ConnectionListener,PushListener,AlertUpdateListener {

    /**
     * This is the argument key read by both trackSuggestion and initViews. A missing key reads as
     * 0 through Bundle.getInt.
     */
    public static String SORT_TYPE_KEY = "_suggest_type";
    StockRankAdapter suggestionAdapter;
    private ArrayList<Instrument> suggestions;
    /**
     * Because this is static, every instance shares one Handler, created by whichever instance
     * resumes first.
     */
    private static Handler handler = null;
    /**
     * This stays 0 until onCreateView reads it, and the adapter built in initListViews takes it as
     * its type.
     */
    private int suggestType = 0;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // super.onCreateView already ran initListViews with suggestType 0. Reading the type first and
        // calling initListViews again rebuilds the adapter with the real type.
        suggestType = android.support.v4.app.c.d(activity);
        // The bar is hidden right away here; onResume also hides it once the adapter has rows.
        progressBar.setVisibility(View.GONE);
        this.initListViews();
        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();

        if (handler == null)
            handler = new Handler();
        // Cached suggestions survive a pause and refill the adapter without a new request.
        if (this.suggestions != null) {
            suggestionAdapter.setStocks(this.suggestions);
            listView.setAdapter(suggestionAdapter);
        }

        // When the adapter has rows, the label is stamped with the resume time, not the time the
        // data was fetched.
        if (suggestionAdapter.getCount() != 0) {

            suggestionAdapter.setLastUpdate(String.format(getResources().getString(R.string.last_update_time), TimeFormatter.formatDateTime(System.currentTimeMillis())));
            progressBar.setVisibility(View.GONE);
        }

        // push initialization
        MarketDataManager.getInstance(activity).setConnectionListener((ConnectionListener) this);
        MarketDataManager.getInstance(activity).addObserver((AlertUpdateListener) this);

        // The first resume requests the list; later resumes only subscribe the cached instruments
        // again.
        if (suggestions == null) {
            trackSuggestion();
        }
        else {
            MarketDataManager.getInstance(activity).subscribeQuotes(suggestions);
        }

    }

    @Override
    public final void onPause() {
        super.onPause();

        MarketDataManager.getInstance(activity).removeObserver(this);
        MarketDataManager.getInstance(activity).setConnectionListener((ConnectionListener) null);
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected final void initListViews() {
        super.initListViews();
        // A new adapter is built on each call, so the second call from onCreateView replaces the
        // first adapter and anything it held.
        suggestionAdapter = new StockRankAdapter(activity, null, suggestType, true);
        listView.setAdapter(suggestionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Row 0 is ignored, and every other row maps to adapter item position - 1. For
                // example, tapping row 3 opens item 2.
                if(position == 0){
                    return;
                }
                Intent intent = new Intent(activity, StockRiverActivity.class);
                intent.putExtra("TBPush_PriceAlert",(Instrument)suggestionAdapter.getItem(position - 1));
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                activity.startActivity(intent);
            }
        });
    }

    private void trackSuggestion() {
        // A type outside 0 to 2 sends no request, so the list stays empty.
        switch (getArguments().getInt(SORT_TYPE_KEY)) {
            case 0:

                StockRiverApi.loadRiverPage("10upclosed", "116");
                break;
            case 1:

                StockRiverApi.loadRiverPage("10downclosed", "117");
                break;
            case 2:

                StockRiverApi.loadRiverPage("200upvolume", "118");
                break;
            default:
                break;
        }
    }

    @Override
    protected final void loadData() {
        trackSuggestion();
    }

    @Override
    protected final void setupContent() {

    }

    @Override
    protected final void onScrollEnd() {

    }

    @Override
    protected final void onNetworkResult(int responseId, ApiResponse response) {
        // Any status other than 200 ends the refresh, shows an error toast and returns before the
        // id check.
        if (response.networkStatus != 200) {
            refreshView.onRefreshComplete();
            showErrorToast(response.networkStatus);
            return;
        }
        switch (responseId) {
            case 116:
            case 117:
            case 118: {
                refreshView.onRefreshComplete();
                // The last-update stamp is set for all three ids, even when the response is not an
                // InstrumentList.
                suggestionAdapter.setLastUpdate(String.format(getResources().getString(R.string.last_update_time), TimeFormatter.formatDateTime(System.currentTimeMillis())));
                if (response instanceof InstrumentList) {
                    InstrumentList instrumentList = (InstrumentList) response;
                    ArrayList<Instrument> list;
                    // A null instrument list sets suggestions to null, so the next resume requests
                    // the list again. An empty list is stored but leaves the adapter and the
                    // subscriptions unchanged.
                    if (instrumentList.instruments != null) {
                        list = new ArrayList<>();
                        for (int i = 0; i < instrumentList.instruments.size(); i++) {
                            // toSdkObject converts each entry to the Instrument type that the
                            // adapter and MarketDataManager take.
                            list.add(instrumentList.instruments.get(i).toSdkObject());
                        }
                    } else {
                        list = null;
                    }
                    this.suggestions = list;
                    if (suggestions != null && suggestions.size() > 0) {
                        suggestionAdapter.setStocks(suggestions);
                        MarketDataManager.getInstance(activity).subscribeQuotes(this.suggestions);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void initViews() {
        receiver = new TBReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Only the action string for this fragment's type is registered; for example, type 1
        // listens for "117". An unknown type registers an empty filter.
        int type = getArguments().getInt(SORT_TYPE_KEY);
        switch (type) {
            case 0:
                intentFilter.addAction("116");
                break;
            case 1:
                intentFilter.addAction("117");
                break;
            case 2:
                intentFilter.addAction("118");
                break;
            default:
                break;
        }
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public final void onStockUpdated(Instrument quote) {
        // The three values are read from quote.quote now, not when the task runs. The zero delay
        // hands them to StockRiverUpdateTask on the handler's thread.
        handler.postDelayed(new StockRiverUpdateTask(this, quote.symbol, quote.exchange, quote.quote.pnl, quote.quote.netChgPrevDay, quote.quote.priceDelta), 0);
    }

    @Override
    public final void onResult(int responseId) {

    }

    @Override
    public final void onSearchResults(ArrayList<Instrument> list) {

    }
}
