/*
 * Applies one Quote to PositionListFragment's adapter on the fragment's handler, and does nothing
 * while that adapter is still null.
 */
package com.alvobex.Fragments.list;

import com.app.trading.Quote;

final class PositionUpdateTask implements Runnable {

    private PositionListFragment fragment;
    private Quote quote;

    PositionUpdateTask(PositionListFragment fragment,Quote quote) {
        this.fragment = fragment;
        this.quote = quote;
    }

    @Override
    public void run() {
        if (fragment.positionAdapter != null) {
            fragment.positionAdapter.updateQuote(quote);
        }
    }
}
