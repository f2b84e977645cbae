/* Stand-in part of the market API (guru_api_server_url, not available): the portfolio signals under /api/signal/ (lists, accumulated histories, trade records), in memory. */
package com.alvobex.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Portfolios (create) trade by signals (signal): a buy or sell of a symbol at its PriceTable
 * price; a sell closes that much of the holding at its average cost and realizes the P&L. Each
 * signal is a trade record and a point of the accumulated (realized) P&L history. A portfolio's
 * summary sums them: pnl, maxProfit (the highest accumulated P&L), winMonRate (the share of sells
 * that gained), pnL_Week/Month/Year (the P&L of sells in the last 7/30/365 days). Lists come
 * newest first. Replies: {"status":"success","datas":...}.
 */
public final class PortfolioRoutes {
    public static final class Portfolio {
        public final String id, name, platform;
        public final long created = System.currentTimeMillis();
        final List<JSONObject> records = new ArrayList<>();
        /** symbol to {quantity, average cost} */
        final Map<String, double[]> holdings = new LinkedHashMap<>();

        Portfolio(String id, String name, String platform) {
            this.id = id;
            this.name = name;
            this.platform = platform;
        }
    }

    public final Map<String, Portfolio> portfolios = new LinkedHashMap<>();
    private final PriceTable prices;

    public PortfolioRoutes(HttpServer server, PriceTable prices) {
        this.prices = prices;
        server.createContext("/api/signal/", this::serve);
    }

    public synchronized Portfolio create(String name, String platform) {
        Portfolio p = new Portfolio("pf-" + (portfolios.size() + 1), name, platform);
        portfolios.put(p.id, p);
        return p;
    }

    /** The portfolio buys or sells (no more than it holds) at the symbol's price now. */
    public synchronized void signal(Portfolio p, String symbol, String side, int quantity) throws Exception {
        double price = prices.quote(symbol).price;
        double[] held = p.holdings.computeIfAbsent(symbol, k -> new double[2]);
        double pnl = 0;
        if (side.equals("BUY")) {
            held[1] = (held[1] * held[0] + price * quantity) / (held[0] + quantity);
            held[0] += quantity;
        } else {
            quantity = (int) Math.min(quantity, held[0]);
            pnl = PriceTable.round(quantity * (price - held[1]));
            held[0] -= quantity;
        }
        long now = System.currentTimeMillis();
        p.records.add(new JSONObject().put("id", p.id + "-" + (p.records.size() + 1)).put("portfolioID", p.id)
                .put("tradeID", p.id).put("tradeName", p.name).put("symbol", symbol).put("side", side)
                .put("price", String.valueOf(price)).put("quant", String.valueOf(quantity)).put("isNewOrder", "true")
                .put("isManual", "false").put("issuedTime", now).put("pnl", String.format(Locale.US, "%.2f", pnl)).put("closedTime", now));
    }

    private JSONArray history(Portfolio p) throws Exception {
        JSONArray points = new JSONArray().put(new JSONObject().put("pnl", 0.0).put("mdEntryTime", p.created));
        double sum = 0;
        for (JSONObject r : p.records) {
            sum = PriceTable.round(sum + r.getDouble("pnl"));
            points.put(new JSONObject().put("pnl", sum).put("mdEntryTime", r.getLong("closedTime")));
        }
        return reverse(points);
    }

    private JSONObject summary(Portfolio p) throws Exception {
        double max = 0, sum = 0, week = 0, month = 0, year = 0;
        int sells = 0, wins = 0;
        long now = System.currentTimeMillis(), day = 86400000L;
        for (JSONObject r : p.records) {
            double pnl = r.getDouble("pnl");
            long age = now - r.getLong("closedTime");
            sum += pnl;
            max = Math.max(max, sum);
            week += age < 7 * day ? pnl : 0;
            month += age < 30 * day ? pnl : 0;
            year += age < 365 * day ? pnl : 0;
            if (r.getString("side").equals("SELL")) {
                sells++;
                wins += pnl > 0 ? 1 : 0;
            }
        }
        return new JSONObject().put("portfolioID", p.id).put("name", p.name).put("source", p.platform)
                .put("isPortfolio", true).put("createTime", p.created).put("pnl", PriceTable.round(sum))
                .put("maxProfit", PriceTable.round(max)).put("winMonRate", sells == 0 ? 0 : PriceTable.round((double) wins / sells))
                .put("pnL_Year", PriceTable.round(year)).put("pnL_Month", PriceTable.round(month)).put("pnL_Week", PriceTable.round(week));
    }

    private static JSONArray reverse(JSONArray a) throws Exception {
        JSONArray r = new JSONArray();
        for (int i = a.length() - 1; i >= 0; i--) {
            r.put(a.get(i));
        }
        return r;
    }

    private synchronized Object answer(String path, Map<String, String> q) throws Exception {
        Portfolio p = portfolios.get(q.get("portfolioID"));
        if (path.endsWith("/portfolio/platform")) {
            JSONArray list = new JSONArray();
            for (Portfolio each : portfolios.values()) {
                if (each.platform.equalsIgnoreCase(q.get("platform"))) {
                    list.put(summary(each));
                }
            }
            return list;
        } else if (p != null && path.endsWith("/portfolio/history/accumulate")) {
            return new JSONObject().put("historys", history(p));
        } else if (p != null && path.endsWith("/record/merge")) {
            JSONArray records = new JSONArray();
            int size = Integer.parseInt(q.getOrDefault("pageSize", "50")), from = (Integer.parseInt(q.getOrDefault("page", "1")) - 1) * size;
            for (int i = p.records.size() - 1 - from; i >= 0 && records.length() < size; i--) {
                if (q.getOrDefault("tradeID", "").isEmpty() || q.get("tradeID").equals(p.records.get(i).getString("tradeID"))) {
                    records.put(p.records.get(i));
                }
            }
            return new JSONObject().put("recordMerges", records).put("historys", history(p));
        }
        return null;
    }

    private void serve(HttpExchange exchange) throws IOException {
        int status = 404;
        JSONObject reply = new JSONObject();
        try {
            Object datas = answer(exchange.getRequestURI().getPath(), RestServerStub.decodeQuery(exchange.getRequestURI().getRawQuery()));
            if (datas != null) {
                status = 200;
                reply.put("status", "success").put("datas", datas);
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        RestServerStub.reply(exchange, status, reply.toString());
    }
}
