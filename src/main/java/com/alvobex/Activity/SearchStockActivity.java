/*
 * Lets the user type a stock symbol into the toolbar search field and lists the matching
 * instruments. Each text change stores the query, shows the loading bar and asks MarketDataManager
 * for matching symbols. Results come back through onSearchResults, which only reaches this
 * activity between onResume and onPause, because the activity is the manager's data listener only
 * in that span. An empty query clears the list, and an empty result for a non-empty query shows
 * the result text view.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.stock.marketdata.MarketDataManager;
import com.market.listener.PushListener;
import com.market.portfolio.Instrument;
import com.alvobex.adapter.StockSearchAdapter;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ContentApi;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public class SearchStockActivity extends TBBaseActivity implements SearchView.OnQueryTextListener, PushListener {
    private SearchView searchView;
    private StockSearchAdapter adapter;
    private ListView resultList;
    private TextView resultText;
    private ProgressBar loadingBar;
    /**
     * Starts as an empty string rather than null, so a result batch that arrives before any typing
     * can call length() and keeps the result text hidden.
     */
    private String query="";
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_stock);
        setupToolbar(R.drawable.btn_back);
        intent = getIntent();
        resultList = (ListView) findViewById(R.id.lv_friend_search);
        loadingBar = (ProgressBar) findViewById(R.id.pg_loading);
        loadingBar.setVisibility(View.GONE);
        resultText = (TextView) findViewById(R.id.tv_result);
        resultText.setVisibility(View.GONE);
        ContentApi.loadTop("44");
    }

    @Override
    public void onResume(){
        super.onResume();
        // Registering here and clearing in onPause limits result delivery to while the screen is
        // in the foreground.
        MarketDataManager.getInstance(this).setDataListener(this);

    }

    @Override
    protected final void registerActionReceiver() {
    }

    @Override
    protected final void handleResult(int callBackCode, ApiResponse response) {
    }

    @Override
    public void onPause(){
        super.onPause();
        MarketDataManager.getInstance(this).setDataListener(null);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_friend, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        if (searchItem!= null) {
            searchView = (SearchView) searchItem.getActionView();
            searchView.setOnQueryTextListener(this);
            // Expands the search field as soon as the menu is built, so the user can type without
            // tapping the search icon first.
            searchView.onActionViewExpanded();
            searchView.setQueryHint(getString(R.string.search_symbol));
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            // Hands the launching intent back unchanged under RESULT_CANCELED; the home case still
            // falls through to super below.
            setResult(RESULT_CANCELED, intent);
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit to the SearchView's default handling, because searching
        // already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        query=s;
        if (s!= null && s.length() > 0) {
            loadingBar.setVisibility(View.VISIBLE);
            MarketDataManager.getInstance(this).requestSymbol(s);
        }
        // An emptied field sends no request and removes the adapter, so the list goes blank at
        // once.
        if(s.length() == 0){
            resultList.setAdapter(null);
        }
        return false;
    }

    @Override
    public final void onSearchResults(ArrayList<Instrument> results) {
        // For example, query "XY" with zero results shows the text view, but zero results while
        // the field is empty keep it hidden.
        if (results.size() == 0 && query.length() > 0){
            resultText.setVisibility(View.VISIBLE);
        }
        else{
            resultText.setVisibility(View.GONE);
        }
        loadingBar.setVisibility(View.INVISIBLE);
        // Each batch gets a fresh adapter, which replaces the previous list rather than merging
        // into it.
        adapter = new StockSearchAdapter(this, results);
        resultList.setAdapter(adapter);
    }
}
