/*
 * Holds price changes and P&L figures for one quote. The no-argument constructor leaves every
 * field at zero or null for callers to fill in. The JSON constructor seeds the P&L fields from one
 * value.
 */
package com.market.portfolio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class QuoteState implements Serializable {
    public double priceDelta;
    public double netChgPrevDay;
    public double dayChange;
    public double weight;

    public String label;
    public double pnl;
    public double lastPnl;
    public double openPnl;
    public double closePnl;
    public long entryTime;

    public QuoteState() {
        super();
    }

    public QuoteState(JSONObject entry) {
        super();

        try {
            // When pnl is present, mdEntryTime must be present too; if it is missing, getLong
            // throws after the four P&L fields are already set, leaving entryTime 0.
            if (entry.has("pnl")) {
                this.pnl = entry.getDouble("pnl");
                this.lastPnl = pnl;
                openPnl = pnl;
                closePnl = pnl;
                entryTime = entry.getLong("mdEntryTime");

            }

            weight = 0;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


}
