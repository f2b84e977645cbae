/* Stand-in for the market API at guru_api_server_url (not available): symbol search, price alerts and price histories in memory, over the shared PriceTable; the portfolio signals are PortfolioRoutes. */
package com.alvobex.stubs;

import com.alvobex.alvobex.R;
import com.alvobex.stubs.PriceTable.Listing;
import com.alvobex.stubs.PriceTable.Quote;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Listens on the loopback port of guru_api_server_url. The Authorization header is the app's
 * access token, checked against the REST stand-in's (401 otherwise). Replies as the app reads them:
 * search and alerts {"status":"success","datas":[...]}, histories a bare array of candles built
 * from the PriceTable's history for the asked period (oldest first, at most pageSize). A user has
 * one alert per instrument: posting a band again changes it (same id); DELETE by alertID.
 */
public final class MarketServerStub {
    private static final Map<String, Long> PERIODS = new HashMap<>();

    static {
        String[] names = {"m1", "m5", "m15", "h1", "d1", "w1"};
        long[] minutes = {1, 5, 15, 60, 1440, 10080};
        for (int i = 0; i < names.length; i++) {
            PERIODS.put(names[i], minutes[i] * 60000);
        }
    }

    /** alerts by user id, each user's by instrument key ("country.exchange.symbol") */
    public final Map<String, Map<String, JSONObject>> alerts = new HashMap<>();
    public final PortfolioRoutes portfolios;
    private final RestServerStub rest;
    private final PriceTable prices;
    private final HttpServer server;
    private int nextAlert = 1;

    public MarketServerStub(RestServerStub rest, PriceTable prices) throws IOException {
        this.rest = rest;
        this.prices = prices;
        URI uri = URI.create(RuntimeEnvironment.getApplication().getString(R.string.guru_api_server_url));
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/api/", this::serve);
        portfolios = new PortfolioRoutes(server, prices);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** An instrument as the app reads it, with its quote now. */
    public JSONObject stock(Listing l) throws Exception {
        Quote q = prices.quote(l.key());
        return new JSONObject().put("symbol", l.symbol).put("securityExchange", l.exchange).put("country", l.country)
                .put("text", l.text).put("price", q.price).put("netChgPrevDDay", q.change())
                .put("priceDelta", q.changePercent()).put("mdEntryTime", q.time);
    }

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            String user = rest.userIdOf(ex.getRequestHeaders().getFirst("Authorization"));
            Object answer = user == null ? null : answer(ex.getRequestMethod(), ex.getRequestURI().getPath(),
                    RestServerStub.decodeQuery(ex.getRequestURI().getRawQuery()), user, RestServerStub.readText(ex.getRequestBody()));
            status = user == null ? 401 : answer == null ? 404 : 200;
            body = answer == null ? "{}" : answer.toString();
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = "{}";
        }
        RestServerStub.reply(ex, status, body);
    }

    private synchronized Object answer(String method, String path, Map<String, String> q, String user, String body) throws Exception {
        Map<String, JSONObject> mine = alerts.computeIfAbsent(user, k -> new LinkedHashMap<>());
        JSONArray datas = new JSONArray();
        if (path.equals("/api/symbol/select")) {
            String word = q.getOrDefault("symbol", "").toUpperCase();
            for (Listing l : prices.listings()) {
                boolean country = "All".equals(q.get("country")) || l.country.equals(q.get("country"));
                if (country && !word.isEmpty() && (l.symbol.startsWith(word) || l.text.toUpperCase().contains(word))) {
                    datas.put(stock(l));
                }
            }
        } else if (path.startsWith("/api/marketdata/histories") && PERIODS.containsKey(q.get("period"))) {
            boolean latest = path.endsWith("/latest");
            String[] stock = latest ? q.getOrDefault("stocks", ",,").split(",", 3) : new String[] {q.get("country"), q.get("exchange"), q.get("symbol")};
            Listing l = prices.listing(String.valueOf(stock[2]));
            JSONArray candles = new JSONArray();
            if (l != null && l.country.equals(stock[0]) && l.exchange.equals(stock[1])) {
                int count = latest ? 1 : Integer.parseInt(q.getOrDefault("pageSize", "128"));
                for (double[] c : prices.candles(l.key(), PERIODS.get(q.get("period")), count)) {
                    candles.put(new JSONObject().put("mdEntryTime", (long) c[0]).put("firstPx", c[1]).put("highPx", c[2])
                            .put("lowPx", c[3]).put("price", c[4]).put("totalVolumeTraded", c[5]));
                }
            }
            return candles;
        } else if (path.equals("/api/alert") && method.equals("POST")) {
            JSONArray asked = new JSONArray(body);
            for (int i = 0; i < asked.length(); i++) {
                JSONObject a = asked.getJSONObject(i);
                Listing l = prices.listing(a.getString("symbol"));
                if (l == null) {
                    return new JSONObject().put("status", "fail");
                }
                JSONObject alert = mine.get(l.key());
                String id = alert == null ? String.valueOf(nextAlert++) : alert.getString("id");
                alert = new JSONObject().put("id", id).put("symbol", l.symbol).put("securityExchange", l.exchange)
                        .put("country", l.country).put("type", a.optString("type")).put("priceAbove", a.getDouble("priceAbove"))
                        .put("priceBelow", a.getDouble("priceBelow")).put("isPercentage", a.optString("isPercentage"))
                        .put("description", a.optString("description"));
                mine.put(l.key(), alert);
                datas.put(withQuote(alert));
            }
        } else if (path.equals("/api/alert") && method.equals("DELETE")) {
            return new JSONObject().put("status", mine.values().removeIf(a -> a.optString("id").equals(q.get("alertID"))) ? "success" : "fail");
        } else if (path.equals("/api/alert") && method.equals("GET")) {
            for (JSONObject alert : mine.values()) {
                datas.put(withQuote(alert));
            }
        } else {
            return null;
        }
        return new JSONObject().put("status", "success").put("datas", datas);
    }

    private JSONObject withQuote(JSONObject alert) throws Exception {
        JSONObject stock = stock(prices.listing(alert.getString("symbol")));
        for (java.util.Iterator<String> keys = alert.keys(); keys.hasNext(); ) {
            String key = keys.next();
            stock.put(key, alert.get(key));
        }
        return stock;
    }
}
