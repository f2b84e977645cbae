package com.alvobex.stubs;

import com.alvobex.stubs.PriceTable.Listing;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The REST stand-in's watch lists (part of RestServerStub, ApiUrls.WATCH_LIST_URL): each user's
 * groups {id, name} (lists as {"data":{"list":[...]}}), starting with a default one of id 0; create, rename, delete; a group's
 * stocks {exchange, symbol, text, area, sequence} in the order added, each a listed instrument of
 * the PriceTable, added and removed by "exchange.symbol".
 */
public class WatchListRoutes {
    public static final class Group {
        public final int id;
        public String name;
        /** stocks by "exchange.symbol" */
        public final Map<String, JSONObject> stocks = new LinkedHashMap<>();
        int sequence;

        Group(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    /** groups by user id, each user's by group id */
    public final Map<String, Map<Integer, Group>> groups = new HashMap<>();

    public WatchListRoutes(final RestServerStub server) {
        server.watchLists = this;
        server.route("GET", "watchlists", req -> {
            JSONArray list = new JSONArray();
            for (Group g : of(req.user.id).values()) {
                list.put(json(g));
            }
            return RestServerStub.okList(list);
        });
        server.route("POST", "watchlists", req -> {
            Group g = new Group(Integer.parseInt(server.newId()), req.param("name", ""));
            of(req.user.id).put(g.id, g);
            return RestServerStub.ok(json(g));
        });
        server.route("PUT", "watchlists/(\\d+)", req -> {
            Group g = of(req.user.id).get(Integer.parseInt(req.arg(0)));
            if (g == null) {
                return RestServerStub.refuse(404);
            }
            g.name = req.param("name", g.name);
            return RestServerStub.ok(json(g));
        });
        server.route("DELETE", "watchlists/(\\d+)", req ->
                of(req.user.id).remove(Integer.parseInt(req.arg(0))) == null ? RestServerStub.refuse(404) : RestServerStub.ok());
        server.route("GET", "watchlists/(\\d+)", req -> {
            Group g = of(req.user.id).get(Integer.parseInt(req.arg(0)));
            return g == null ? RestServerStub.refuse(404) : RestServerStub.okList(new JSONArray(g.stocks.values()));
        });
        server.route("POST", "watchlists/(\\d+)/([^/]+)", req -> {
            Group g = of(req.user.id).get(Integer.parseInt(req.arg(0)));
            Listing l = server.prices.listing(req.arg(1));
            if (g == null || l == null || !req.arg(1).equals(l.exchange + "." + l.symbol)) {
                return RestServerStub.refuse(404);
            }
            if (!g.stocks.containsKey(req.arg(1))) {
                g.stocks.put(req.arg(1), StockRoutes.json(l, ++g.sequence));
            }
            return RestServerStub.ok(json(g));
        });
        server.route("DELETE", "watchlists/(\\d+)/([^/]+)", req -> {
            Group g = of(req.user.id).get(Integer.parseInt(req.arg(0)));
            return g == null || g.stocks.remove(req.arg(1)) == null ? RestServerStub.refuse(404) : RestServerStub.ok(json(g));
        });
    }

    /** The user's groups; a new user's hold the default one. */
    public Map<Integer, Group> of(String userId) {
        return groups.computeIfAbsent(userId, k -> {
            Map<Integer, Group> mine = new LinkedHashMap<>();
            mine.put(0, new Group(0, "default"));
            return mine;
        });
    }

    private static JSONObject json(Group g) throws Exception {
        return new JSONObject().put("id", g.id).put("name", g.name);
    }
}
