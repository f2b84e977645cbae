/*
 * Carries one price push from SuggestionListFragment.onStockUpdated onto the fragment's handler,
 * then passes the symbol, the exchange and three values to the adapter's updatePrice. The values
 * are copied out of the Instrument when the task is built, and the task does nothing while the
 * adapter is null.
 */
package com.alvobex.Fragments.list;

final class StockRiverUpdateTask implements Runnable {

    private SuggestionListFragment fragment;
    private String symbol;
    private String exchange;
    private double quoteA;
    private double quoteB;
    private double quoteC;

    StockRiverUpdateTask(SuggestionListFragment fragment, String symbol, String exchange, double quoteA, double quoteB, double quoteC) {
        this.fragment = fragment;
        this.symbol = symbol;
        this.exchange = exchange;
        this.quoteA = quoteA;
        this.quoteB = quoteB;
        this.quoteC = quoteC;
    }

    @Override
    public void run() {
        if (fragment.suggestionAdapter != null) {
            fragment.suggestionAdapter.updatePrice(symbol, exchange, quoteA, quoteB, quoteC);
        }
    }
}
