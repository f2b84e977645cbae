/*
 * Builds a market instrument either from a symbol, exchange and country, or from a JSON entry. The
 * JSON constructor copies required and optional keys into public fields and into a QuoteState that
 * is always created first. Band limits are filled only when the entry has an id. Parsing stops at
 * the first JSONException, which is printed, and fields not yet reached keep their defaults.
 */
package com.market.portfolio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Instrument implements Serializable {
    public String symbol;
    public String description;
    public String exchange;
    public String country;

    /**
     * band data, set when the entry carries an id
     */
    public String bandId;
    public double price;
    public double upperLimit;
    public double lowerLimit;
    public String text;
    public boolean hasBand;
    public QuoteState quote;

    /**
     * Leaves price, limits, text, description and band fields at their defaults, with hasBand
     * false; quote is still set, so it is not null after either constructor.
     */
    public Instrument(String symbol, String exchange, String country) {
        super();
        this.quote = new QuoteState();
        this.symbol = symbol;
        this.exchange = exchange;
        this.country = country;

    }

    public Instrument(JSONObject entry) {
        super();
        quote = new QuoteState();
        try {

            hasBand = false;
            // symbol, securityExchange and country use getString, which throws JSONException when
            // the key is absent; for example, an entry without country skips price, quote and band
            // reading entirely.
            symbol = entry.getString("symbol");
            if (entry.has("text")) {
                this.text = entry.getString("text");
            }
            exchange = entry.getString("securityExchange");
            country = entry.getString("country");

            if (entry.has("price")) {
                this.price = entry.getDouble("price");
            }
            if (entry.has("priceDelta")) {
                quote.priceDelta = entry.getDouble("priceDelta");
            }
            if (entry.has("netChgPrevDDay")) {
                quote.netChgPrevDay = entry.getDouble("netChgPrevDDay");
            }
            if (entry.has("mdEntryTime")) {
                quote.entryTime = entry.getLong("mdEntryTime");
            }

            // band
            if (entry.has("id")) {
                // hasBand is set before the band keys are read, so an entry with id but no
                // priceAbove ends with hasBand true and both limits at 0.0.
                hasBand = true;
                bandId = entry.getString("id");
                upperLimit = entry.getDouble("priceAbove");
                lowerLimit = entry.getDouble("priceBelow");
                description = entry.getString("description");
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
