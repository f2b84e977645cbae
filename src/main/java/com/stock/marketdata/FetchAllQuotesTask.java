/*
 * Loads all alerts from GuruStockApi on a background thread. Back on the UI thread, it stores each
 * returned instrument through MarketDataManager.saveQuote; a null list stores nothing.
 */
package com.stock.marketdata;

import android.os.AsyncTask;

import com.market.listener.AlertAddListener;
import com.market.portfolio.Instrument;
import com.market.network.GuruStockApi;

import java.util.ArrayList;

final class FetchAllQuotesTask extends AsyncTask<Void, Void, ArrayList<Instrument>>
{
    private MarketDataManager manager;

    FetchAllQuotesTask(MarketDataManager manager)
    {
        this.manager = manager;
    }

    @Override
    protected ArrayList<Instrument> doInBackground(Void... params)
    {
        return GuruStockApi.fetchAlerts();
    }
    @Override
    protected void onPostExecute(ArrayList<Instrument> quoteList)
    {
        if (quoteList != null)
        {
            // Entries are saved one at a time; saveQuote skips null entries with code 2 and saves
            // nothing when the manager is disabled.
            for (int i = 0; i < quoteList.size(); ++i)
            {
                MarketDataManager.saveQuote(quoteList.get(i));
            }
            if (manager.quoteListener != null)
            {
                AlertAddListener listener = manager.quoteListener;
            }
        }
    }

}
