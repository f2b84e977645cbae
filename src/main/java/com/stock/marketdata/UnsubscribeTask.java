/*
 * Deletes one alert on the server in the background, then shows the outcome on the UI thread. On
 * success, the caller's instrument loses its band id and limits and is removed from StockDatabase
 * if stored. The quote listener gets the result either way.
 */
package com.stock.marketdata;

import android.os.AsyncTask;

import com.market.db.StockDatabase;
import com.market.portfolio.Instrument;
import com.market.network.GuruStockApi;

final class UnsubscribeTask extends AsyncTask<Instrument, Void, Boolean>
{
    private MarketDataManager manager;
    private Instrument quote;

    UnsubscribeTask(MarketDataManager manager)
    {
        this.manager = manager;
    }

    @Override
    protected Boolean doInBackground(Instrument... params)
    {
        quote = params[0];
        return GuruStockApi.deleteAlert(params[0]);
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        // quote was set in doInBackground, which AsyncTask runs before onPostExecute, so it is
        // filled here.
        if (result.booleanValue())
        {
            quote.hasBand = false;
            quote.bandId = null;
            quote.upperLimit = 0;
            quote.lowerLimit = 0;
        }
        // The local entry is removed only if the server delete succeeded.
        if (result.booleanValue() && StockDatabase.getInstance(manager.appContext).contains(quote)) {
            StockDatabase.getInstance(manager.appContext).remove(quote);
        }
        if (manager.quoteListener != null) {
            manager.quoteListener.onAlertDeleted(result.booleanValue());
        }
    }
}
