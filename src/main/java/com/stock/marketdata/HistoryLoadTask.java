/*
 * Asks the server for the newest quote time of one instrument at the chart's period. On the UI
 * thread, it then sets the shared page size from the cache's staleness count for that time and
 * period length, and calls fetchHistory.
 */
package com.stock.marketdata;

import android.os.AsyncTask;

import com.market.portfolio.Instrument;
import com.market.network.GuruStockApi;

final class HistoryLoadTask extends AsyncTask<Instrument, Void, Long>
{
    private Instrument quote;
    private StockChartView chart;

    HistoryLoadTask(StockChartView chart)
    {
        this.chart = chart;
    }

    @Override
    protected Long doInBackground(Instrument... param)
    {
        quote = param[0];
        return GuruStockApi.getLatestQuoteTime(param[0], chart.period);
    }
    @Override
    protected void onPostExecute(Long latestQuoteTime)
    {
        chart.pageSize = chart.dataCache.getStalenessMinutes(quote, latestQuoteTime, chart.periodToMinutes(chart.period));
        chart.fetchHistory(quote);
    }

}
