/*
 * Binder that exposes the RealtimeQuoteService instance through its service field.
 */
package com.alvobex.watchlist;

import android.os.Binder;

public final class RealtimeQuoteBinder extends Binder {
    final RealtimeQuoteService service;
    public RealtimeQuoteBinder(RealtimeQuoteService service) {
        this.service = service;
    }
}
