/*
 * Shows one instrument in a tabbed ViewPager driven by StockPagerAdapter. The instrument comes
 * from saved state or from the "TBPush_PriceAlert" extra, and is swapped for StockDatabase's own
 * instance when that database knows it. currentSymbol is static, so every instance shares it. The
 * market data connection is opened in onResume and closed in onPause, and registerActionReceiver
 * listens for the "115" broadcast action.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.c;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.stock.marketdata.MarketDataManager;
import com.market.portfolio.Instrument;
import com.market.db.StockDatabase;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

import java.text.DecimalFormat;

public class StockRiverActivity extends TBBaseActivity {

    private ViewPager viewPager;
    private SlidingTabLayout tabLayout;
    private StockPagerAdapter pagerAdapter;
    private Handler handler;
    private DecimalFormat df = new DecimalFormat("#.####");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stockriver);
        c.d(this);

        // get current symbol
        if (savedInstanceState != null){
            // Reads the key that onSaveInstanceState writes, so a recreated activity keeps its
            // instrument without the extra.
            currentSymbol = (Instrument) savedInstanceState.getSerializable("current symbol");
        }
        else {
            Intent intent = getIntent();
            if (intent.hasExtra("TBPush_PriceAlert")) {
                currentSymbol = (Instrument) intent.getSerializableExtra("TBPush_PriceAlert");
                // When StockDatabase knows this instrument, the instance it holds replaces the one
                // from the push.
                if(StockDatabase.getInstance(this).contains(currentSymbol)){
                    currentSymbol = StockDatabase.getInstance(this).findStock(currentSymbol);
                }
                // Removing the extra means a later read of this intent no longer sees the alert.
                intent.removeExtra("TBPush_PriceAlert");
            }
            else
                return;
        }

        // finish() does not end this method, so the setup below still runs for a null symbol.
        if (currentSymbol == null){
            finish();
        }
        // show tool return bar
        setupToolbar(R.drawable.btn_back);
        getSupportActionBar().setTitle(getResources().getString(R.string.stock_title));

        pagerAdapter = new StockPagerAdapter(getSupportFragmentManager(),
                getApplicationContext());
        viewPager = (ViewPager) findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        tabLayout = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        tabLayout.setEqualWidthTabs(true);
        tabLayout.setViewPager(viewPager);
        // Obtains the manager instance here; the connection itself is opened in onResume.
        MarketDataManager.getInstance(this);
    }

    @Override
    public void onResume(){
        super.onResume();
        // Created once and kept across later resumes.
        if (handler == null)
            handler = new Handler();
        // Passes the same extra key and the current symbol that onCreate works with.
        ensureLoggedIn("TBPush_PriceAlert", currentSymbol);
        MarketDataManager.getInstance(this).connect();
    }

    @Override
    public void onPause(){
        super.onPause();
        // Pairs with connect in onResume, so the connection is open only while the screen is in
        // the foreground.
        MarketDataManager.getInstance(this).disconnect();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Uses the key that onCreate reads back after recreation.
        outState.putSerializable("current symbol", currentSymbol);
    }

    @Override
    protected final void handleResult(int callBackCode, ApiResponse response) {
    }

    @Override
    protected final void registerActionReceiver() {
        // regist receiver
         receiver = new TBReceiver(this);
         IntentFilter filter = new IntentFilter();
         filter.addAction("115");
         // The TBReceiver is built with this activity and subscribed only to the "115" action.
         registerReceiver(receiver, filter);
    }

    /**
     * Static, so one value is shared by all instances and outlives any one of them; a new instance
     * that reads neither saved state nor the extra keeps the previous value.
     */
    static Instrument currentSymbol;
}
