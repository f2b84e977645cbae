/*
 * Singleton that owns the China and global stream clients and is their shared StreamListener. It
 * configures both with the same adapter, mode and field list, and sends each subscription to both
 * so each keeps the symbols for its own server. It reconnects a client that reports status 10 and
 * turns pushed rows into Instrument objects for the registered observers. Alert and quote REST
 * work goes through this package's AsyncTask classes, which read quoteListener and appContext from
 * here. getInstance must run before saveQuote, findQuote, clearCache or disconnect.
 */
package com.stock.marketdata;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.soldanor.ls_client.UpdateInfo;
import com.market.db.StockDatabase;
import com.stock.lightstream.BaseStreamClient;
import com.stock.lightstream.ChinaStreamClient;
import com.stock.lightstream.GlobalStreamClient;
import com.stock.lightstream.StreamListener;
import com.market.listener.AlertAddListener;
import com.market.listener.AlertUpdateListener;
import com.market.listener.PushListener;
import com.market.listener.ResultListener;
import com.market.portfolio.Instrument;
import com.market.network.GuruStockApi;
import com.market.network.NetworkUtils;

import java.util.ArrayList;

public final class MarketDataManager implements StreamListener
{
    private static BaseStreamClient chinaClient;
    private static String chinaUrl = "https://push-china.example";
    private static BaseStreamClient globalClient;
    private static String globalUrl = "https://push-global.example";

    public static Context appContext;
    private static boolean enabled = true;

    private static String[] fieldNames = new String[]{"Price", "Offer", "NetChgPrevDDay", "Bid", "FirstPx",
            "PrevClosePx", "TotalVolumeTraded", "TradeVolume", "MDEntryTime", "MDEntryTime",
            "HighPx", "LowPx", "PriceDelta"};
    private static String adapterName = "MarketAdapter";
    private static String modeName = "MERGE";

    private String[] subscribedSymbols;

    private static MarketDataManager instance;


    AlertAddListener quoteListener;
    private PushListener dataListener;
    private ResultListener statusListener;


    /**
     * Guarded by the class lock: addObserver and removeObserver are static synchronized, and
     * onPriceUpdate copies the list under the same lock.
     */
    private static ArrayList<AlertUpdateListener> observers = new ArrayList<>();

    /**
     * Both clients are singletons, so only the first manager's context and this listener reach
     * them.
     */
    private MarketDataManager(Context context){
        appContext = context;
        chinaClient = ChinaStreamClient.getInstance(context, chinaUrl, this);
        chinaClient.setAdapter(adapterName);
        chinaClient.setFieldList(fieldNames);
        chinaClient.setMode(modeName);

        globalClient = GlobalStreamClient.getInstance(context, globalUrl, this);
        globalClient.setFieldList(fieldNames);
        globalClient.setAdapter(adapterName);
        globalClient.setMode(modeName);
    }

    public static MarketDataManager getInstance(Context context){
        if(instance == null){
            instance = new MarketDataManager(context);
        }
        return instance;
    }

    public final int requestSymbol(String shortString) {
        if (!enabled) {
            return 1;
        }
        GuruStockApi.searchSymbol(appContext, dataListener, shortString, null);
        return 0;
    }

    /**
     * Builds a key such as "US.EX.ABC" and calls resubscribe on both clients, which drops each
     * one's earlier tables first. The client that does not serve that country ends up with no
     * tables.
     */
    public final int subscribeQuote(Instrument quote) {
        if (!enabled) {
            return 1;
        }
        subscribedSymbols = new String[1];
        subscribedSymbols[0] = quote.country + "." + quote.exchange + "." + quote.symbol;
        chinaClient.resubscribe(subscribedSymbols);
        globalClient.resubscribe(subscribedSymbols);
        return 0;
    }

    /**
     * Returns 2 for null or empty input. Uses subscribe, which adds tables beside those already
     * open, unlike subscribeQuote.
     */
    public final int subscribeQuotes(ArrayList<Instrument> quotes) {
        if (!enabled)
            return 1;

        if (quotes == null || quotes.size() <= 0)
            return 2;

        subscribedSymbols = new String[quotes.size()];
        for (int i = 0; i < subscribedSymbols.length; ++i) {
            subscribedSymbols[i] = quotes.get(i).country + "." + quotes.get(i).exchange + "."
                    + quotes.get(i).symbol;
        }
        chinaClient.subscribe(subscribedSymbols);
        globalClient.subscribe(subscribedSymbols);
        return 0;
    }

    /**
     * Returns 1 when disabled and 2 for null; otherwise writes the instrument through
     * StockDatabase and returns 0.
     */
    public static int saveQuote(Instrument quote) {
        if (!enabled) {
            return 1;
        }
        if (quote == null) {
            return 2;
        }
        StockDatabase.getInstance(appContext);
        StockDatabase.updateStock(quote);
        return 0;
    }

    public static Instrument findQuote(String serialNumber) {
        return StockDatabase.getInstance(appContext).findByHighBoundId(serialNumber);
    }

    /**
     * Returns 53 without a quote listener, since QuoteRefreshTask saves and delivers the result
     * only when one is set. The limits are written into the caller's instrument before the task
     * sends it.
     */
    public final int updateQuoteRange(Instrument quote, double lowerLimit, double upperLimit) {
        if (quoteListener == null)
            return 53;

        if (quote == null)
            return 2;

        quote.lowerLimit = lowerLimit;
        quote.upperLimit = upperLimit;
        (new QuoteRefreshTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quote);

        return 0;
    }

    /**
     * Returns 51 without a quote listener and 2 for null; otherwise UnsubscribeTask deletes the
     * alert and reports to the quote listener.
     */
    public final int unsubscribeQuote(Instrument quote) {
        if (quoteListener == null)
            return 51;
        if (quote == null)
            return 2;

        (new UnsubscribeTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quote);
        return 0;
    }

    public final int fetchAllQuotes() {
        (new FetchAllQuotesTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        return 0;
    }


    public final synchronized void connect() {
        chinaClient.connect();
        globalClient.connect();
    }


    public static void disconnect() {
        chinaClient.disconnect();
        globalClient.disconnect();
    }

    public static void clearCache() {
        StockDatabase.getInstance(appContext).clearAll();
    }


    public final void setConnectionListener(ResultListener listener) {
        this.statusListener =listener;
    }


    public final void setDataListener(PushListener listener) {
        this.dataListener = listener;
    }

    public final void setQuoteListener(AlertAddListener listener) {
        this.quoteListener = listener;
    }

    @Override
    public final void onConnectionStatus(int statusCode, int serverType) {
        // Status 1 goes to the connection listener. Status 10 reconnects the client named by
        // serverType (0 China, 1 global) after 500 ms, but only when the network is up; other
        // codes such as 0 are only logged. The sleep blocks whichever thread sent the status.
        try {
            Log.d("TBStockSDK", "StockSDK LS connection status: " + statusCode);
            switch (statusCode) {
                case 1:
                    if (statusListener != null) {
                        statusListener.onResult(statusCode);
                    }
                    break;

                case 10:
                    if (NetworkUtils.isNetworkAvailable(appContext)) {
                        Thread.sleep(500);
                        if (serverType == 0) {
                            Log.w("TBStockSDK", "China lightstream connect error, reconnecting...");
                            chinaClient.connect();
                        }
                        if (serverType == 1) {
                            Log.w("TBStockSDK", "Global lightstream connect error, reconnecting...");
                            globalClient.connect();
                        }
                    } else {
                        Log.w("TBStockSDK", "Network is disable, stop reconnect until network reconnect");
                    }
                    break;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onPriceUpdate(String str, UpdateInfo update)
    {
        // The item name must be "country.exchange.symbol": "US.EX.ABC" becomes new
        // Instrument("ABC", "EX", "US").
        String[] needKey = str.split("\\.");

        Instrument quote = new Instrument(needKey[2], needKey[1], needKey[0]);
        // Five fields are read: Price, NetChgPrevDDay, TradeVolume and PriceDelta as numbers, and
        // MDEntryTime as label text.
        quote.quote.pnl = Double.valueOf(update.getNewValue("Price"));
        quote.quote.netChgPrevDay = Double.valueOf(update.getNewValue("NetChgPrevDDay"));
        quote.quote.weight = Double.valueOf(update.getNewValue("TradeVolume"));
        quote.quote.priceDelta = Double.valueOf(update.getNewValue("PriceDelta"));
        quote.quote.label = update.getNewValue("MDEntryTime");

        // Observers run on a copy, so one may add or remove observers in its callback, and the
        // lock is not held while they run.
        ArrayList<AlertUpdateListener> snapshot;
        synchronized (MarketDataManager.class) {
            snapshot = new ArrayList<>(observers);
        }
        for (AlertUpdateListener ob : snapshot){
            ob.onStockUpdated(quote);
        }
    }

    /**
     * An observer already present by equals is not added again.
     */
    public static synchronized void addObserver(AlertUpdateListener listener) {
        int index = observers.indexOf(listener);
        if (index < 0) {
            Log.d("AccountConnPool", "add observer: " + listener);
            observers.add(listener);
        }
    }

    public static synchronized void removeObserver(AlertUpdateListener listener) {
        int index = observers.indexOf(listener);
        if (index >= 0) {
            observers.remove(listener);
            Log.d("AccountConnPool", "remove observer: " + listener);
        }
    }

}
