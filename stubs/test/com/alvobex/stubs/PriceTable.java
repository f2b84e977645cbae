/* Stand-in market data for the stand-in servers (push server, market API, broker): listed instruments and their prices, kept in memory, moved by a fixed rule. */
package com.alvobex.stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The listed instruments (symbol, exchange, country, name) and one price per symbol: an item such
 * as "US.NASDAQ.AAPL" and the plain "AAPL" share it. A symbol starts, the first time it is asked
 * for, at a price drawn from its name (the previous close is drawn from it too); its past is the
 * same rule run backwards, one point every 20 s over two days. Each tick() moves every price by
 * 0.5 % (up, up, down, down, ...), keeping the day's open, high, low, volume, the time of the last
 * move and the point in the history.
 */
public final class PriceTable {
    static final long STEP_MILLIS = 20000, PAST_MILLIS = 2 * 86400000L;

    /** A listed instrument. */
    public static final class Listing {
        public final String symbol, exchange, country, text;

        Listing(String country, String exchange, String symbol, String text) {
            this.symbol = symbol;
            this.exchange = exchange;
            this.country = country;
            this.text = text;
        }

        /** "country.exchange.symbol", the push item of its quote. */
        public String key() {
            return country + "." + exchange + "." + symbol;
        }
    }

    /** The state of one item; copies are handed out. */
    public static final class Quote {
        public final String item;
        public final double prevClose;
        public double open;
        public double price;
        public double high;
        public double low;
        public long lastVolume;
        public long volume;
        public long time;
        int ticks;
        /** points of the history: time, price, volume */
        final List<long[]> times = new ArrayList<>();
        final List<Double> prices = new ArrayList<>();

        Quote(String item, double start, double prevClose) {
            this.item = item;
            this.prevClose = prevClose;
            this.open = start;
            this.price = start;
            this.high = start;
            this.low = start;
            this.time = System.currentTimeMillis();
        }

        Quote(Quote q) {
            this(q.item, q.price, q.prevClose);
            open = q.open;
            high = q.high;
            low = q.low;
            lastVolume = q.lastVolume;
            volume = q.volume;
            time = q.time;
            ticks = q.ticks;
        }

        /** Change since the previous close. */
        public double change() {
            return round(price - prevClose);
        }

        /** Change since the previous close, in percent. */
        public double changePercent() {
            return round((price - prevClose) * 100 / prevClose);
        }

        /** The symbol: the part after the last dot. */
        public String symbol() {
            return item.substring(item.lastIndexOf('.') + 1);
        }

        void move() {
            ticks++;
            price = round(price * factor(ticks));
            high = Math.max(high, price);
            low = Math.min(low, price);
            lastVolume = 100 * (1 + ticks % 10);
            volume += lastVolume;
            time = System.currentTimeMillis();
            times.add(new long[] {time, lastVolume});
            prices.add(price);
        }
    }

    private final Map<String, Quote> quotes = new LinkedHashMap<String, Quote>();
    private final Map<String, Listing> listings = new LinkedHashMap<>();

    public PriceTable() {
        String[] seed = {"US,NASDAQ,AAPL,Apple Inc.", "US,NASDAQ,MSFT,Microsoft Corp.", "US,NASDAQ,GOOG,Alphabet Inc.",
                "US,NASDAQ,AMZN,Amazon.com Inc.", "US,NYSE,IBM,International Business Machines", "US,NYSE,KO,Coca-Cola Co.",
                "US,NYSE,GE,General Electric Co.", "US,NYSE,T,AT&T Inc.", "China,SH,600000,Pudong Development Bank",
                "China,SH,600519,Kweichow Moutai", "China,SZ,000001,Ping An Bank", "China,SZ,000002,China Vanke"};
        for (String s : seed) {
            String[] f = s.split(",");
            list(f[0], f[1], f[2], f[3]);
        }
    }

    /** Lists an instrument. */
    public synchronized Listing list(String country, String exchange, String symbol, String text) {
        Listing l = new Listing(country, exchange, symbol, text);
        listings.put(symbol, l);
        return l;
    }

    public synchronized List<Listing> listings() {
        return new ArrayList<>(listings.values());
    }

    /** The listed instrument of a symbol (or "exchange.symbol", "country.exchange.symbol"), or null. */
    public synchronized Listing listing(String item) {
        return listings.get(item.substring(item.lastIndexOf('.') + 1));
    }

    static double factor(int tick) {
        return tick % 4 == 1 || tick % 4 == 2 ? 1.005 : 0.995;
    }

    private Quote get(String item) {
        String symbol = item.substring(item.lastIndexOf('.') + 1);
        Quote q = quotes.get(symbol);
        if (q == null) {
            int h = symbol.hashCode() & 0x7fffffff;
            double start = 10 + h % 9000 / 100.0;
            q = new Quote(item, start, round(start * (1 - (h / 9000 % 11 - 5) / 100.0)));
            q.volume = 1000 * (1 + h % 500);
            long now = q.time;
            double p = start;
            for (int i = 0; i * STEP_MILLIS < PAST_MILLIS; i++) {
                q.times.add(new long[] {now - i * STEP_MILLIS, 100 * (1 + Math.floorMod(-i, 10))});
                q.prices.add(p);
                p = round(p / factor(Math.floorMod(-i, 4)));
            }
            Collections.reverse(q.times);
            Collections.reverse(q.prices);
            quotes.put(symbol, q);
        }
        return q;
    }

    public synchronized Quote quote(String item) {
        return new Quote(get(item));
    }

    /**
     * The candles of an item, oldest first, from its history: one per period (in ms) that holds
     * points, at most count of the latest: {start time, open, high, low, close, volume}.
     */
    public synchronized List<double[]> candles(String item, long period, int count) {
        Quote q = get(item);
        LinkedHashMap<Long, double[]> candles = new LinkedHashMap<>();
        for (int i = 0; i < q.times.size(); i++) {
            long start = q.times.get(i)[0] / period * period;
            double p = q.prices.get(i);
            double[] c = candles.get(start);
            if (c == null) {
                candles.put(start, new double[] {start, p, p, p, p, q.times.get(i)[1]});
            } else {
                c[2] = Math.max(c[2], p);
                c[3] = Math.min(c[3], p);
                c[4] = p;
                c[5] += q.times.get(i)[1];
            }
        }
        List<double[]> all = new ArrayList<>(candles.values());
        return all.subList(Math.max(0, all.size() - Math.max(count, 0)), all.size());
    }

    /** Moves every item once. */
    public synchronized void tick() {
        for (Quote q : quotes.values()) {
            q.move();
        }
    }

    /** The value of a quote field by the name the push tables use; null for a name it lacks. */
    public synchronized String field(String item, String field) {
        Quote q = get(item);
        switch (field) {
            case "Symbol": return q.symbol();
            case "SecType": return "STK";
            case "Price": return String.valueOf(q.price);
            case "Bid": case "BidPrice": return String.valueOf(round(q.price - 0.01));
            case "Offer": case "AskPrice": return String.valueOf(round(q.price + 0.01));
            case "BidSize": case "AskSize": return "100";
            case "TradeVolume": return String.valueOf(q.lastVolume);
            case "TotalVolumeTraded": return String.valueOf(q.volume);
            case "NetChgPrevDDay": return String.valueOf(q.change());
            case "PriceDelta": return String.valueOf(q.changePercent());
            case "FirstPx": return String.valueOf(q.open);
            case "HighPx": return String.valueOf(q.high);
            case "LowPx": return String.valueOf(q.low);
            case "PrevClosePx": return String.valueOf(q.prevClose);
            case "MDEntryTime": return String.valueOf(q.time);
            default: return null;
        }
    }

    static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }
}
