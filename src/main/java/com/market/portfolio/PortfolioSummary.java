/*
 * Reads a portfolio's identity and performance figures from a JSON entry into private fields
 * exposed through getters. Most keys are read only when present, so missing ones leave null or
 * 0.0. The period figures use optDouble instead. A JSONException, such as a present key holding a
 * value of the wrong type, is printed and ends parsing early.
 */
package com.market.portfolio;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class PortfolioSummary implements Serializable {
    private String id;
    private String name;
    private double pnl;
    private double maxProfit;
    private double winMonRate;
    private double pnlYear;
    private double pnlMonth;
    private double pnlWeek;

    public PortfolioSummary(JSONObject entry) {
        super();
        try {


            if (entry.has("source")) {
                entry.getString("source");
            }

            if (entry.has("name")) {
                this.name = entry.getString("name");
            }

            if (entry.has("userID")) {
                entry.getString("userID");
            }

            if (entry.has("id")) {
                this.id = entry.getString("id");
            }

            // portfolioID is read after id, so when both keys are present the portfolioID value
            // wins.
            if (entry.has("portfolioID")) {
                this.id = entry.getString("portfolioID");
            }

            if (entry.has("isPortfolio")) {
                entry.getBoolean("isPortfolio");
            }

            if (entry.has("lastTradedTime")) {
                entry.getLong("lastTradedTime");
            }
            if (entry.has("createTime")) {

                entry.getLong("createTime");
            }


            if (entry.has("pnl")) {
                this.pnl = entry.getDouble("pnl");
            }

            if (entry.has("maxProfit")) {
                this.maxProfit = entry.getDouble("maxProfit");
            }
            if (entry.has("axDrawDown")) {
                entry.getDouble("axDrawDown");
            }
            if (entry.has("winCount")) {
                entry.getDouble("winCount");
            }
            if (entry.has("winMonRate")) {
                this.winMonRate = entry.getDouble("winMonRate");
            }

            // optDouble returns NaN for a missing key, unlike the has-guarded fields that stay
            // 0.0; an entry without pnL_Week gives getPnlWeek() as NaN. Keys are case-sensitive,
            // so the spelling shown must match the entry exactly.
            this.pnlYear = entry.optDouble("pnL_Year");
            entry.optDouble("pnl_Quarter");
            this.pnlMonth = entry.optDouble("pnL_Month");
            this.pnlWeek = entry.optDouble("pnL_Week");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * name and id return null when the entry lacked the matching keys.
     */
    public final String getName() {
        return name;
    }

    public final String getId() {
        return id;
    }

    public final double getPnl() {
        return pnl;
    }

    public final double getMaxProfit() {
        return maxProfit;
    }

    public final double getWinMonRate() {
        return winMonRate;
    }

    public final double getPnlYear() {
        return pnlYear;
    }

    public final double getPnlMonth() {
        return pnlMonth;
    }

    public final double getPnlWeek() {
        return pnlWeek;
    }
}
