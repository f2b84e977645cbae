package com.alvobex.stubs;

import com.alvobex.stubs.PriceTable.Listing;
import com.alvobex.stubs.PriceTable.Quote;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Pattern;

/**
 * The REST stand-in's stock pages (part of RestServerStub): a listed instrument by
 * "exchange.symbol" (stocks/X), the public posts that name its symbol, newest first
 * (stocks/X/messages), and the ranked suggestion lists suggestions/&lt;n&gt;upclosed, downclosed
 * (the n biggest rises or falls since the previous close) and upvolume (the n biggest volumes),
 * no longer than count; all from the PriceTable.
 */
public class StockRoutes {
    public StockRoutes(final RestServerStub server) {
        server.route("GET", "stocks/([^/]+)", req -> {
            Listing l = server.prices.listing(req.arg(0));
            return l == null ? RestServerStub.refuse(404) : RestServerStub.ok(json(l, 0));
        });
        server.route("GET", "stocks/([^/]+)/messages", req -> {
            Listing l = server.prices.listing(req.arg(0));
            JSONArray posts = new JSONArray();
            Pattern word = Pattern.compile("(?i).*\\b" + Pattern.quote(l == null ? req.arg(0) : l.symbol) + "\\b.*", Pattern.DOTALL);
            for (BuzzRoutes.Post p : server.buzz.posts.descendingMap().values()) {
                if (!p.friendOnly && word.matcher(p.title + " " + p.content).matches()) {
                    posts.put(BuzzRoutes.json(p, req.user));
                }
            }
            return RestServerStub.ok(posts);
        });
        server.route("GET", "suggestions/(\\d+)(upclosed|downclosed|upvolume)", req -> {
            List<Object[]> ranked = new ArrayList<>();
            for (Listing l : server.prices.listings()) {
                Quote q = server.prices.quote(l.key());
                if (!req.arg(1).endsWith("closed") || (q.change() > 0) == req.arg(1).equals("upclosed") && q.change() != 0) {
                    double key = req.arg(1).equals("upvolume") ? -q.volume : req.arg(1).equals("upclosed") ? -q.changePercent() : q.changePercent();
                    ranked.add(new Object[] {l, key});
                }
            }
            ranked.sort(Comparator.comparingDouble(o -> (Double) o[1]));
            JSONArray list = new JSONArray();
            int n = Math.min(Integer.parseInt(req.arg(0)), Integer.parseInt(req.param("count", req.arg(0))));
            for (int i = 0; i < ranked.size() && i < n; i++) {
                list.put(json((Listing) ranked.get(i)[0], i + 1));
            }
            return RestServerStub.okList(list);
        });
    }

    static JSONObject json(Listing l, int sequence) throws Exception {
        return new JSONObject().put("exchange", l.exchange).put("symbol", l.symbol).put("text", l.text)
                .put("area", l.country).put("sequence", sequence);
    }
}
