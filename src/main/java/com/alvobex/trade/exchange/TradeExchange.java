package com.alvobex.trade.exchange;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvobex.trade.listener.AccountObserver;
import com.alvobex.trade.listener.ItemListener;
import com.alvobex.trade.listener.ResultListener;
import com.app.network.AccountApi;
import com.app.push.PushClient;
import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderRequest;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;
import com.app.trading.TradeKey;
import com.app.trading.api.ApiResponse;
import com.app.trading.portfolio.PortfolioManager;
import com.soldanor.ls_client.UpdateInfo;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The broker account of one exchange: binds and unbinds it, reads summary, positions and open orders
 * through AccountApi, places and cancels orders, and follows the account and its symbols through
 * PushClient. Everything it learns goes to the AccountObservers, on the main thread.
 * TradeKey: first = account prefix, second = account id, third = user id, fourth = exchange.
 */
public class TradeExchange implements ResultListener, ItemListener {

    /** Adapter set of the trading push server; one data adapter for account events, one for quotes. */
    static final String ADAPTER_SET = "TradeAdapter";
    static final String ACCOUNT_ADAPTER = "AccountAdapter";
    static final String QUOTE_ADAPTER = "QuoteAdapter";

    private static final ArrayList<AccountObserver> observers = new ArrayList<>();
    private static final HashMap<String, TradeExchange> exchanges = new HashMap<>();
    private static boolean connected = false;

    private final Handler handler = new Handler(Looper.getMainLooper());
    protected final String exchange;
    private TradeKey account;
    /** The account id sent by the last login. */
    private String pendingAccount;
    /** Replies this instance still waits for: request id to number of requests sent. */
    private final HashMap<Integer, Integer> pending = new HashMap<>();
    /** Symbols whose quotes are followed: the positions plus the one open in the order screen. */
    private ArrayList<String> symbols = new ArrayList<>();

    protected TradeExchange(Context context, String exchange) {
        this.exchange = exchange;
        AccountApi.getInstance(context.getApplicationContext());
        AccountApi.addObserver(this);
    }

    /**
     * One instance per exchange code ("ib", "simulate", ...).
     */
    public static synchronized TradeExchange getInstance(Context context, String exchange) {
        TradeExchange instance = exchanges.get(exchange);
        if (instance == null) {
            instance = "ib".equals(exchange) ? new IBExchange(context) : new TradeExchange(context, exchange);
            exchanges.put(exchange, instance);
        }
        return instance;
    }

    public static void addObserver(AccountObserver observer) {
        synchronized (observers) {
            if (observers.indexOf(observer) < 0)
                observers.add(observer);
        }
    }

    public static void removeObserver(AccountObserver observer) {
        synchronized (observers) {
            observers.remove(observer);
        }
    }

    public static boolean isConnected() {
        return connected;
    }

    public final TradeKey getAccount() {
        return account;
    }

    /**
     * Reads the bound account of the user (reply 9).
     */
    public final void subscribeSymbol(String userId) {
        AccountApi.fetchAccountMap(exchange, userId);
    }

    /**
     * Binds a broker account to the user (reply 10): the observers get onMarketDataUpdate(prefix,
     * id) or onError.
     */
    public final void login(String accountId, String userId) {
        pendingAccount = accountId;
        AccountApi.postAccountMap(exchange, accountId, "", userId);
    }

    /**
     * Removes the user's binding (reply 11): the observers get onSynced.
     */
    public final void modifyOrder(String userId, String accountId) {
        addPending(11);
        AccountApi.getInstance(null).postAccountMapAsync(exchange, "", "", userId);
    }

    /**
     * Checks the account with the broker (reply 12); on success the account push is opened and
     * the observers get onConnected.
     */
    public final void connect(TradeKey account) {
        this.account = account;
        if ("simulate".equals(account.fourth) || account.second == null)
            return;
        PushClient.getInstance().addListener(this);
        addPending(12);
        AccountApi.fetchFaInfo(account.second);
    }

    /**
     * Follows the account: positions now, then its push updates.
     */
    public final void subscribeAccount() {
        if (account == null || account.second == null)
            return;
        PushClient.getInstance().connect(ADAPTER_SET, ACCOUNT_ADAPTER, new String[]{account.second});
        getAccountPosition();
    }

    public final void getAccountSummary() {
        if (account != null && account.second != null) {
            addPending(15);
            AccountApi.fetchAccountSummary(account.second);
        }
    }

    public final void getAccountPosition() {
        if (account != null && account.second != null) {
            addPending(16);
            AccountApi.fetchPositions(account.second);
        }
    }

    public final void getOpenOrders() {
        if (account != null && account.second != null) {
            addPending(20);
            AccountApi.fetchOrders(account.second);
        }
    }

    /**
     * Asks the broker for the symbol's market data and follows its quotes (onAccountUpdate).
     */
    public final void requestMarketData(String symbol) {
        AccountApi.fetchMarketData(symbol);
        if (!symbols.contains(symbol))
            symbols.add(symbol);
        PushClient.getInstance().subscribeTable(QUOTE_ADAPTER, symbols.toArray(new String[symbols.size()]));
    }

    /**
     * Places the order (reply 21).
     */
    public final void placeOrder(OrderRequest order) {
        addPending(21);
        AccountApi.placeOrder(account.second, order);
    }

    /**
     * Changes an open order: cancels it (reply 22) and places the changed one (reply 21).
     */
    public final void changeOrder(OrderRequest order) {
        addPending(22);
        AccountApi.cancelOrder(account.second, order.getOrderId());
        addPending(21);
        AccountApi.placeOrder(account.second, order);
    }

    /**
     * Cancels the order (reply 22).
     */
    public final void cancelOrder(String orderId) {
        addPending(22);
        AccountApi.cancelOrder(account.second, orderId);
    }

    public final void disconnect() {
        connected = false;
        PushClient.getInstance().disconnect();
    }

    public final void stop() {
        PushClient.getInstance().removeListener(this);
    }

    @Override
    public final void onResult(int requestID, ApiResponse response) {
        // Every instance hears every AccountApi reply: a login reply is this one's only after its
        // login, the others only after it sent that request and while it holds a broker account.
        if (requestID == 10 ? pendingAccount == null : !takePending(requestID) || account == null || account.second == null)
            return;
        switch (requestID) {
            case 10:
                if (response.success) {
                    final String accountId = pendingAccount;
                    pendingAccount = null;
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onMarketDataUpdate("", accountId);
                        }
                    });
                } else {
                    notifyError(response.errCode);
                }
                break;
            case 11:
                if (response.success) {
                    account = null;
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onSynced();
                        }
                    });
                } else {
                    notifyError(response.errCode);
                }
                break;
            case 12:
                if (response.success) {
                    connected = true;
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onConnected();
                        }
                    });
                } else {
                    notifyError(response.errCode);
                }
                break;
            case 15:
                if (response.success && response.getJsonObject("data") != null) {
                    final AccountSummary summary = PortfolioManager.createOrder(response.getJsonObject("data").toString());
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onAccountSummary(summary);
                        }
                    });
                }
                break;
            case 16:
                JSONArray positions = response.getJsonArray("data");
                if (response.success && positions != null) {
                    final ArrayList<Contract> contracts = PortfolioManager.parseHoldings(positions.toString());
                    for (String code : PortfolioManager.prepareCodes(contracts)) {
                        if (!symbols.contains(code))
                            symbols.add(code);
                    }
                    if (symbols.size() > 0)
                        PushClient.getInstance().subscribeTable(QUOTE_ADAPTER, symbols.toArray(new String[symbols.size()]));
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onPositionsUpdate(contracts);
                        }
                    });
                }
                break;
            case 20:
                if (response.success) {
                    final ArrayList<OrderUpdate> orders = PortfolioManager.parseTrades(response.getJsonArray("data"));
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onOpenOrders(orders);
                        }
                    });
                }
                break;
            case 21:
            case 22:
                if (!response.success) {
                    notifyError(response.errCode);
                } else if (response.getJsonObject("data") != null) {
                    final OrderUpdate order = new OrderUpdate(response.getJsonObject("data").toString());
                    notifyObservers(new Notice() {
                        void tell(AccountObserver o) {
                            o.onOrderUpdate(order);
                        }
                    });
                }
                getOpenOrders();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onRetry(int requestID) {
        notifyError(requestID);
    }

    /**
     * Account items carry Function (summary, position or order) and JsonString; every other item is a
     * symbol's quote.
     */
    @Override
    public final void onItemUpdate(String itemName, UpdateInfo info) {
        if (account != null && itemName.equals(account.second)) {
            String function = info.getNewValue("Function");
            final String json = info.getNewValue("JsonString");
            if ("summary".equals(function)) {
                final AccountSummary summary = PortfolioManager.createOrder(json);
                notifyObservers(new Notice() {
                    void tell(AccountObserver o) {
                        o.onAccountSummary(summary);
                    }
                });
            } else if ("position".equals(function)) {
                getAccountPosition();
            } else if ("order".equals(function)) {
                final OrderUpdate order = new OrderUpdate(json);
                notifyObservers(new Notice() {
                    void tell(AccountObserver o) {
                        o.onOrderUpdate(order);
                    }
                });
            }
        } else {
            final Quote quote = new Quote(info);
            notifyObservers(new Notice() {
                void tell(AccountObserver o) {
                    o.onAccountUpdate(quote);
                }
            });
        }
    }

    @Override
    public final void onStatusChanged(final int status) {
        notifyObservers(new Notice() {
            void tell(AccountObserver o) {
                o.onStateChanged(status);
            }
        });
    }

    private synchronized void addPending(int requestID) {
        Integer count = pending.get(requestID);
        pending.put(requestID, count == null ? 1 : count + 1);
    }

    private synchronized boolean takePending(int requestID) {
        Integer count = pending.get(requestID);
        if (count == null)
            return false;
        if (count <= 1)
            pending.remove(requestID);
        else
            pending.put(requestID, count - 1);
        return true;
    }

    private void notifyError(final int errorCode) {
        notifyObservers(new Notice() {
            void tell(AccountObserver o) {
                o.onError(errorCode);
            }
        });
    }

    private abstract static class Notice {
        abstract void tell(AccountObserver observer);
    }

    private void notifyObservers(final Notice notice) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ArrayList<AccountObserver> copy;
                synchronized (observers) {
                    copy = new ArrayList<>(observers);
                }
                for (AccountObserver observer : copy)
                    notice.tell(observer);
            }
        });
    }
}
