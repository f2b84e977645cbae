/*
 * Chart view that fills its StockChartManager with candles for one instrument. showCachedCandles
 * draws only what StockDatabase holds. loadCandles fetches from the server, either at once or
 * after HistoryLoadTask sizes the page from how stale the cache is, and fetchHistory stores the
 * response, draws it and notifies the ChartListener. period holds a name such as "m5" that sets
 * the candle length in minutes, while interval holds the chart type.
 */
package com.stock.marketdata;

import android.content.Context;
import android.os.AsyncTask;

import com.android.volley.Request;
import com.android.volley.Response;
import com.rentavan.charts.ChartView;
import com.brivelio.ui.StockChartManager;
import com.market.db.StockDatabase;
import com.stock.listener.ChartListener;
import com.market.portfolio.Instrument;
import com.market.portfolio.QuoteState;
import com.market.network.GuruStockApi;
import com.market.network.GuruStringRequest;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public final class StockChartView extends ChartView{
    Context context;

    private int interval;
    String period;
    StockDatabase dataCache;
    StockChartManager chartAdapter;
    ChartListener listener;
    /**
     * Static, so all chart views share one page size. loadCandles resets it to 128 on a cache
     * miss, and HistoryLoadTask overwrites it before its fetchHistory call.
     */
    static int pageSize = 128;

    public StockChartView(Context context){
        super(context);
        this.context = context;
        chartAdapter = new StockChartManager(this.getShinobiChart(), context);
        dataCache = StockDatabase.getInstance(context);
        period = "m1";
        interval = 1;
    }

    /**
     * Draws what is cached for the current period; with nothing cached, the chart is left as it
     * was.
     */
    public final int showCachedCandles(Instrument quote){
        chartAdapter.setInterval(periodToMinutes(period));
        chartAdapter.setChartType(this.interval);
        //加载缓存历史K线
        StockDatabase.getInstance(context);
        ArrayList<QuoteState> peroidPrice = StockDatabase.loadPrices(quote, periodToMinutes(period));
        if(peroidPrice != null && peroidPrice.size() > 0){
            chartAdapter.setData(peroidPrice, true);
        }
        return 0;
    }

    /**
     * Both branches end in fetchHistory: directly with a first page of 128 when nothing is cached,
     * or through HistoryLoadTask, which first sets pageSize from the cache's staleness.
     */
    public final int loadCandles(Instrument quote){
        chartAdapter.setInterval(periodToMinutes(period));
        chartAdapter.setChartType(this.interval);
        //判断是否有缓存
        if(!dataCache.contains(quote)){
            //无缓存, 拉服务器第一页数据
            pageSize = 128;
            this.fetchHistory(quote);
        }
        else {
            //有缓存，判断数据是否需要更新（本地数据不可信，需要服务器先确定）
            (new HistoryLoadTask(this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, quote);
        }
        return 0;
    }


    public final void showCandles(ArrayList<QuoteState> prices){
        chartAdapter.setData(prices, false);
        if(listener != null) {
            double lastPrice = chartAdapter.lastPrice;
            listener.onChartUpdated();
        }

    }

    public final void setListener(ChartListener listener){
        this.listener = listener;
    }

    /**
     * Names that periodToMinutes does not know count as 1 minute.
     */
    public final void setPeriod(String name){
        this.period = name;
        chartAdapter.setInterval(periodToMinutes(name));
    }

    /**
     * This value is passed to setChartType; candle minutes come from period instead.
     */
    public final void setInterval(int type){
        this.interval = type;
        chartAdapter.setChartType(type);
    }

    public final void setVisibleCount(int count){
        chartAdapter.setColorScheme(count);
    }

    @Override
    public final void onResume() {
        super.onResume();
    }

    /**
     * The query uses the current period and static pageSize, e.g.
     * country=US&symbol=ABC&exchange=EX&pageSize=128&period=m1. The response is handled in the
     * listener below.
     */
    final void fetchHistory(final Instrument quote){
        String url = GuruStockApi.getServerUrl() + "/api/marketdata/histories?country=" + quote.country
                + "&symbol=" + quote.symbol + "&exchange=" + quote.exchange + "&pageSize=" + pageSize
                + "&period=" + period;
        GuruStringRequest request = new GuruStringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Logger2.info("TBChartView", "请求结果:" + response.toString());
                        if(response != null){
                            ArrayList<QuoteState> prices = GuruStockApi.parseQuoteHistory(response);
                            // For a cached instrument, the page is saved and the chart is drawn
                            // from what the database then holds for the period, using the fetched
                            // list only if that read is empty. Otherwise the instrument is saved
                            // first, then its prices, and the fetched list is drawn.
                            if(StockDatabase.getInstance(context).contains(quote)){
                                StockDatabase.getInstance(context).savePrices(quote, prices, periodToMinutes(period));
                                StockDatabase.getInstance(context);
                                ArrayList<QuoteState> dbP = StockDatabase.loadPrices(quote, periodToMinutes(period));
                                if(dbP != null && dbP.size() > 0){
                                    chartAdapter.setData(dbP, true);

                                }else{
                                    chartAdapter.setData(prices, true);
                                }
                            }else{
                                StockDatabase.getInstance(context).save(quote);
                                StockDatabase.getInstance(context).savePrices(quote, prices, periodToMinutes(period));
                                chartAdapter.setData(prices, true);
                            }
                            if(listener != null) {
                                double lastPrice = chartAdapter.lastPrice;
                                listener.onChartUpdated();
                            }
                        }
                    }
                }
        );
        android.support.v4.content.d.a(context);
        android.support.v4.content.d.a().add(request);
    }

    /**
     * Case-insensitive; unknown names give 1, like "m1". "h1" is 60, "d1" is 24 × 60 = 1440, and
     * "w1" is 7 × 1440 = 10080.
     */
    static int periodToMinutes(String name)
    {
        int period = 1;
        if (name.equalsIgnoreCase("m1")) {
            period = 1;
        }
        else if (name.equalsIgnoreCase("m5")) {
            period = 5;
        }
        else if (name.equalsIgnoreCase("m15")) {
            period = 15;
        }
        else if (name.equalsIgnoreCase("h1")) {
            period = 60;
        }
        else if (name.equalsIgnoreCase("d1")) {
            period = 1440;
        }
        else if (name.equalsIgnoreCase("w1")) {
            period = 10080;
        }
        return period;
    }

}
