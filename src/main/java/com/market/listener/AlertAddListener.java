package com.market.listener;

import com.market.portfolio.Instrument;

/**
 * Results of MarketDataManager.updateQuoteRange (the saved alert, or null) and unsubscribeQuote.
 */
public interface AlertAddListener {
    void onAlertAdded(Instrument stock);

    void onAlertDeleted(boolean deleted);
}
