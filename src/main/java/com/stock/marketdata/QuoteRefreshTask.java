/*
 * Sends an instrument carrying new price limits to GuruStockApi.setPriceAlert off the UI thread.
 * Back on the UI thread, if a quote listener is still set, it saves the returned instrument in
 * StockDatabase and passes it to onAlertAdded. With no listener, nothing is saved.
 */
package com.stock.marketdata;

import android.os.AsyncTask;

import com.market.db.StockDatabase;
import com.market.portfolio.Instrument;
import com.market.network.GuruStockApi;

final class QuoteRefreshTask extends AsyncTask<Instrument, Void, Instrument>
{
    private MarketDataManager manager;

    QuoteRefreshTask(MarketDataManager manager)
    {
        this.manager = manager;
    }

    @Override
    protected Instrument doInBackground(Instrument... params)
    {
        return GuruStockApi.setPriceAlert(params[0]);
    }
    @Override
    protected void onPostExecute(Instrument refreshInstruments)
    {
        if (manager.quoteListener != null)
        {
            StockDatabase.getInstance(MarketDataManager.appContext).save(refreshInstruments);
            if (manager.quoteListener != null)
                manager.quoteListener.onAlertAdded(refreshInstruments);
        }
    }

}
