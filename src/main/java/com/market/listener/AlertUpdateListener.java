package com.market.listener;

import com.market.portfolio.Instrument;

/**
 * Each pushed quote, as MarketDataManager passes it to its observers.
 */
public interface AlertUpdateListener {
    void onStockUpdated(Instrument stock);
}
