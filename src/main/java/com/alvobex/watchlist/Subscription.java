package com.alvobex.watchlist;

import android.net.Uri;

/**
 * Where the quote clients read the symbols to follow and write their prices: a provider table and
 * its columns for the session (area), the adapter symbol, the item name, and the price, net change
 * and change percent.
 */
public final class Subscription {
    private final Uri contentUri;
    private final String sessionColumn;
    private final String adapterColumn;
    private final String itemColumn;
    private final String priceColumn;
    private final String netChangeColumn;
    private final String priceDeltaColumn;

    public Subscription(Uri contentUri, String sessionColumn, String adapterColumn, String itemColumn,
                        String priceColumn, String netChangeColumn, String priceDeltaColumn) {
        this.contentUri = contentUri;
        this.sessionColumn = sessionColumn;
        this.adapterColumn = adapterColumn;
        this.itemColumn = itemColumn;
        this.priceColumn = priceColumn;
        this.netChangeColumn = netChangeColumn;
        this.priceDeltaColumn = priceDeltaColumn;
    }

    public Uri getContentUri() {
        return contentUri;
    }

    public String getSessionColumn() {
        return sessionColumn;
    }

    public String getAdapterColumn() {
        return adapterColumn;
    }

    public String getItemColumn() {
        return itemColumn;
    }

    public String getPriceColumn() {
        return priceColumn;
    }

    public String getNetChangeColumn() {
        return netChangeColumn;
    }

    public String getPriceDeltaColumn() {
        return priceDeltaColumn;
    }

    /**
     * The table and item column, e.g. "content://.../_watchlist_stock#_stock_code".
     */
    public String getKey() {
        return contentUri + "#" + itemColumn;
    }
}
