package com.alvobex.trade.listener;

import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;

import java.util.ArrayList;

/**
 * What TradeExchange tells the trading screens about the broker account.
 */
public interface AccountObserver {
    void onConnected();

    void onError(int errorCode);

    /**
     * The account binding was removed.
     */
    void onSynced();

    void onAccountSummary(AccountSummary summary);

    void onPositionsUpdate(ArrayList<Contract> positions);

    void onAccountUpdate(Quote quote);

    /**
     * A broker account was bound: its prefix and id.
     */
    void onMarketDataUpdate(String key, String value);

    void onOrderUpdate(OrderUpdate order);

    void onOpenOrders(ArrayList<OrderUpdate> orders);

    void onStateChanged(int state);
}
