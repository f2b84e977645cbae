/* Stand-in market data for the stand-in servers (push server, market API): prices kept in memory, moved by a fixed rule. */
package com.alvobex.stubs;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One price per item (an item is a key such as "US.NASDAQ.AAPL" or a plain symbol). An item
 * starts, the first time it is asked for, at a price drawn from its name, which is also its
 * previous close; each tick() moves every price by 0.5 % (up, up, down, down, ...), keeping the
 * day's open, high, low, volume and the time of the last move.
 */
public final class PriceTable {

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

        Quote(String item, double start) {
            this.item = item;
            this.prevClose = start;
            this.open = start;
            this.price = start;
            this.high = start;
            this.low = start;
            this.time = System.currentTimeMillis();
        }

        Quote(Quote q) {
            this(q.item, q.prevClose);
            open = q.open;
            price = q.price;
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
    }

    private final Map<String, Quote> quotes = new LinkedHashMap<String, Quote>();

    private Quote get(String item) {
        Quote q = quotes.get(item);
        if (q == null) {
            q = new Quote(item, 10 + (item.hashCode() & 0x7fffffff) % 9000 / 100.0);
            quotes.put(item, q);
        }
        return q;
    }

    public synchronized Quote quote(String item) {
        return new Quote(get(item));
    }

    /** Moves every item once. */
    public synchronized void tick() {
        for (Quote q : quotes.values()) {
            q.ticks++;
            q.price = round(q.price * (q.ticks % 4 == 1 || q.ticks % 4 == 2 ? 1.005 : 0.995));
            q.high = Math.max(q.high, q.price);
            q.low = Math.min(q.low, q.price);
            q.lastVolume = 100 * (1 + q.ticks % 10);
            q.volume += q.lastVolume;
            q.time = System.currentTimeMillis();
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
