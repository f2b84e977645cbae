/* Stand-in for the broker API at ApiConfig.baseUrl (https://api.broker.example, not available): accounts, orders, positions and portfolio follows in memory. */
package com.alvobex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Broker stand-in over TLS on 127.0.0.3:443 (the test JVM's hosts file maps api.broker.example
 * there). The Authorization header is the app's access token, checked against the REST
 * stand-in's. Replies: {"success":true,"data":...} or {"success":false,"errCode":n,"errMsg":...}.
 * Accounts (openAccount) are bound to a user through the account map; only that user reads or
 * trades them. An order fills at the PriceTable price of its symbol: a market order at once, a
 * limit order once the price reaches the limit (checked at once and then every 200 ms); an IOC
 * order that can't fill at once is cancelled. A buy beyond the available funds or a sell beyond
 * the position is rejected: kept with status Inactive and answered with errCode 201. Each other
 * change of an order, a position or the cash goes out on the push stand-in's DISTINCT tables
 * whose item is the account id (fields Function "order", "position" or "summary", and JsonString).
 */
public final class BrokerServerStub {
    public static final class Position {
        public int quantity;
        public double avgPrice;
    }

    public static final class Order {
        public int id;
        public String symbol, action, type, tif, status = "Submitted";
        public int quantity, filled;
        public double limit, fillPrice;
    }

    public static final class Account {
        public final String id;
        public double cash;
        public final Map<String, Position> positions = new LinkedHashMap<>();
        public final List<Order> orders = new ArrayList<>();

        Account(String id, double cash) {
            this.id = id;
            this.cash = cash;
        }
    }

    private interface Handler {
        JSONObject handle(String user, Matcher path, Map<String, String> params) throws Exception;
    }

    private interface AccountHandler {
        JSONObject handle(Account account, Matcher path, Map<String, String> params) throws Exception;
    }

    public final Map<String, Account> accounts = new HashMap<>();
    /** "platform|user" to the mappedID sent ("prefix,account") */
    public final Map<String, String> mappings = new HashMap<>();
    /** "platform|user" to the followed portfolio ids */
    public final Map<String, Set<String>> follows = new HashMap<>();
    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private final RestServerStub rest;
    private final PriceTable prices;
    private final PushServerStub push;
    private HttpsServer server;
    private ScheduledExecutorService timer;
    private int nextOrder = 1;

    public BrokerServerStub(RestServerStub rest, PriceTable prices, PushServerStub push) {
        this.rest = rest;
        this.prices = prices;
        this.push = push;
        route("GET /api/(\\w+)/account-map", (user, m, p) -> {
            String mapped = mappings.get(m.group(1) + "|" + p.get("associatedID"));
            JSONArray data = new JSONArray();
            if (mapped != null) {
                data.put(new JSONObject().put("associatedID", p.get("associatedID")).put("channel", m.group(1))
                        .put("mappedID", mapped).put("enabled", true).put("createTime", 0));
            }
            return ok(data);
        });
        route("POST /api/(\\w+)/account-map", (user, m, p) -> {
            String mapped = p.getOrDefault("mappedID", "");
            String id = mapped.substring(mapped.lastIndexOf(',') + 1);
            if (id.isEmpty()) {
                mappings.remove(m.group(1) + "|" + p.get("associatedID"));
            } else if (!accounts.containsKey(id)) {
                return refuse(90021, "No such account");
            } else {
                mappings.put(m.group(1) + "|" + p.get("associatedID"), mapped);
            }
            return ok(null);
        });
        accountRoute("GET /api/ib/account/(\\w+)/fa", (a, m, p) -> ok(new JSONObject().put("accountId", a.id)));
        accountRoute("GET /api/ib/account/(\\w+)/summary", (a, m, p) -> ok(summary(a)));
        accountRoute("GET /api/ib/account/(\\w+)/position", (a, m, p) -> {
            JSONArray data = new JSONArray();
            for (String symbol : a.positions.keySet()) {
                data.put(position(a, symbol));
            }
            return ok(data);
        });
        accountRoute("GET /api/ib/account/(\\w+)/order", (a, m, p) -> {
            JSONArray data = new JSONArray();
            for (int i = a.orders.size() - 1; i >= 0; i--) {
                Order o = a.orders.get(i);
                if (o.status.equals("Submitted") || o.status.equals("Inactive")) {
                    data.put(json(o));
                }
            }
            return ok(data);
        });
        accountRoute("POST /api/ib/account/(\\w+)/order", (a, m, p) -> place(a, p));
        accountRoute("DELETE /api/ib/account/(\\w+)/order/(\\d+)", (a, m, p) -> {
            for (Order o : a.orders) {
                if (o.id == Integer.parseInt(m.group(2)) && o.status.equals("Submitted")) {
                    o.status = "Cancelled";
                    publish(a, "order", json(o));
                    publish(a, "summary", summary(a));
                    return ok(json(o));
                }
            }
            return refuse(161, "No open order " + m.group(2));
        });
        route("POST /api/ib/marketdata/symbol/(\\w+)", (user, m, p) ->
                ok(new JSONObject().put("symbol", m.group(1)).put("price", prices.quote(m.group(1)).price)));
        route("GET /api/portfolio/follow", (user, m, p) -> {
            JSONArray data = new JSONArray();
            for (String id : followed(p.get("Platform"), p.get("AssociatedID"))) {
                data.put(new JSONObject().put("portfolioID", id));
            }
            return ok(data);
        });
        route("POST /api/portfolio/([\\w-]+)/(follow|unfollow)", (user, m, p) -> {
            Set<String> ids = followed(p.get("platform"), p.get("associatedID"));
            if (m.group(2).equals("follow")) {
                ids.add(m.group(1));
            } else {
                ids.remove(m.group(1));
            }
            return ok(null);
        });
    }

    /** Starts on api.broker.example's address (127.0.0.3:443). */
    public static BrokerServerStub start(RestServerStub rest, PriceTable prices, PushServerStub push) throws Exception {
        BrokerServerStub stub = new BrokerServerStub(rest, prices, push);
        stub.server = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.3"), 443), 0);
        stub.server.setHttpsConfigurator(new HttpsConfigurator(StandInTls.serverContext()));
        stub.server.createContext("/", stub::serve);
        stub.server.setExecutor(Executors.newCachedThreadPool());
        stub.server.start();
        stub.timer = Executors.newSingleThreadScheduledExecutor();
        stub.timer.scheduleWithFixedDelay(stub::fillResting, 200, 200, TimeUnit.MILLISECONDS);
        return stub;
    }

    public void stop() {
        timer.shutdownNow();
        server.stop(0);
    }

    /** A broker account with its opening cash. */
    public synchronized Account openAccount(String id, double cash) {
        Account a = new Account(id, cash);
        accounts.put(id, a);
        return a;
    }

    /** Places an order on the account as a request does (also one sent from elsewhere); returns the reply. */
    public synchronized JSONObject place(Account a, Map<String, String> p) throws Exception {
        Order o = new Order();
        o.symbol = p.getOrDefault("symbol", "");
        o.action = p.get("action");
        o.type = p.get("orderType");
        o.tif = p.getOrDefault("tif", "DAY");
        try {
            o.quantity = Integer.parseInt(p.get("totalQuantity"));
            o.limit = "LMT".equals(o.type) ? Double.parseDouble(p.get("price")) : 0;
        } catch (RuntimeException e) {
            return refuse(321, "Invalid quantity or price");
        }
        if (!o.symbol.matches("\\w+") || o.quantity <= 0 || o.limit < 0 || !("BUY".equals(o.action) || "SELL".equals(o.action))
                || !("MKT".equals(o.type) || "LMT".equals(o.type)) || !("DAY".equals(o.tif) || "IOC".equals(o.tif))) {
            return refuse(321, "Invalid order");
        }
        o.id = nextOrder++;
        a.orders.add(o);
        Position held = a.positions.get(o.symbol);
        double cost = o.quantity * (o.type.equals("LMT") ? o.limit : prices.quote(o.symbol).price);
        if (o.action.equals("BUY") ? cost > available(a) + o.quantity * o.limit : held == null || held.quantity < o.quantity) {
            o.status = "Inactive";
            return refuse(201, "Order rejected: " + (o.action.equals("BUY") ? "insufficient funds" : "position too small"));
        }
        if (!fill(a, o) && o.tif.equals("IOC")) {
            o.status = "Cancelled";
        }
        publish(a, "order", json(o));
        publish(a, "summary", summary(a));
        return ok(json(o));
    }

    /** Fills the order if the price allows: cash and position change; the position is published. */
    private boolean fill(Account a, Order o) throws Exception {
        double price = prices.quote(o.symbol).price;
        if (o.type.equals("LMT") && (o.action.equals("BUY") ? price > o.limit : price < o.limit)) {
            return false;
        }
        Position held = a.positions.get(o.symbol);
        if (held == null) {
            a.positions.put(o.symbol, held = new Position());
        }
        int signed = o.action.equals("BUY") ? o.quantity : -o.quantity;
        if (signed > 0) {
            held.avgPrice = round((held.avgPrice * held.quantity + price * signed) / (held.quantity + signed));
        }
        held.quantity += signed;
        a.cash = round(a.cash - price * signed);
        o.filled = o.quantity;
        o.fillPrice = price;
        o.status = "Filled";
        publish(a, "position", position(a, o.symbol));
        return true;
    }

    private synchronized void fillResting() {
        try {
            for (Account a : accounts.values()) {
                for (Order o : a.orders) {
                    if (o.status.equals("Submitted") && fill(a, o)) {
                        publish(a, "order", json(o));
                        publish(a, "summary", summary(a));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** Cash less what open buy orders hold back. */
    private static double available(Account a) {
        double held = 0;
        for (Order o : a.orders) {
            if (o.status.equals("Submitted") && o.action.equals("BUY")) {
                held += o.quantity * o.limit;
            }
        }
        return round(a.cash - held);
    }

    private Account bound(String user, String id) {
        String mapped = mappings.get("ib|" + user);
        return mapped != null && mapped.substring(mapped.lastIndexOf(',') + 1).equals(id) ? accounts.get(id) : null;
    }

    /** The portfolios the user follows on the platform (of any letter case). */
    public synchronized Set<String> followed(String platform, String user) {
        return follows.computeIfAbsent(String.valueOf(platform).toLowerCase(Locale.US) + "|" + user, k -> new LinkedHashSet<>());
    }

    private JSONObject summary(Account a) throws Exception {
        double value = 0;
        for (String symbol : a.positions.keySet()) {
            value += a.positions.get(symbol).quantity * prices.quote(symbol).price;
        }
        return new JSONObject().put("AvailableFunds", usd(available(a))).put("BuyingPower", usd(available(a)))
                .put("TotalCashValue", usd(a.cash)).put("GrossPositionValue", usd(value)).put("NetLiquidation", usd(a.cash + value));
    }

    private JSONObject position(Account a, String symbol) throws Exception {
        Position held = a.positions.get(symbol);
        double price = prices.quote(symbol).price;
        return new JSONObject().put("Symbol", symbol).put("Exchange", "SMART").put("Currency", "USD")
                .put("AccountPosition", String.valueOf(held.quantity)).put("AvgPrice", String.valueOf(held.avgPrice))
                .put("MarketPrice", String.valueOf(price)).put("MarketValue", String.valueOf(round(price * held.quantity)))
                .put("UnrealizedPL", String.valueOf(round((price - held.avgPrice) * held.quantity)));
    }

    private static JSONObject json(Order o) throws Exception {
        return new JSONObject().put("orderID", o.id).put("symbol", o.symbol).put("direction", o.action)
                .put("orderType", o.type).put("tif", o.tif).put("lmtPrice", o.limit).put("exchange", "SMART")
                .put("remaining", o.quantity - o.filled).put("filled", String.valueOf(o.filled))
                .put("avgFillPrice", o.fillPrice).put("status", o.status).put("orderStatus", o.status);
    }

    private void publish(Account a, String function, JSONObject json) {
        Map<String, String> values = new HashMap<>();
        values.put("Function", function);
        values.put("JsonString", json.toString());
        push.publish(a.id, values);
    }

    private static String usd(double value) {
        return String.format(Locale.US, "%.2fUSD", value);
    }

    static double round(double value) {
        return Math.round(value * 10000) / 10000.0;
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("success", true).put("data", data == null ? JSONObject.NULL : data);
    }

    private static JSONObject refuse(int code, String message) throws Exception {
        return new JSONObject().put("success", false).put("errCode", code).put("errMsg", message);
    }

    private void route(String route, Handler handler) {
        routes.put(Pattern.compile(route), handler);
    }

    /** A route whose first group is an account id: refused unless that account is bound to the user. */
    private void accountRoute(String route, AccountHandler handler) {
        route(route, (user, m, p) -> {
            Account a = bound(user, m.group(1));
            return a == null ? refuse(16, "Account not bound") : handler.handle(a, m, p);
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        JSONObject answer = new JSONObject();
        try {
            Map<String, String> params = RestServerStub.decodeQuery(exchange.getRequestURI().getRawQuery());
            params.putAll(RestServerStub.decodeQuery(RestServerStub.readText(exchange.getRequestBody())));
            String user = rest.userIdOf(exchange.getRequestHeaders().getFirst("Authorization"));
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawPath();
            for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                Matcher m = route.getKey().matcher(line);
                if (m.matches()) {
                    if (user == null) {
                        status = 401;
                        answer = refuse(401, "Not authorized");
                    } else {
                        synchronized (this) {
                            answer = route.getValue().handle(user, m, params);
                        }
                        status = 200;
                    }
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        RestServerStub.reply(exchange, status, answer.toString());
    }
}
