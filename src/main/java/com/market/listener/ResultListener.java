package com.market.listener;

/**
 * Receives the push connection status that MarketDataManager forwards (1 = connected).
 */
public interface ResultListener {
    void onResult(int state);
}
