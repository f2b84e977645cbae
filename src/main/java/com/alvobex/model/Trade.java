/*
 * Holds a trade's symbol, side, pnl string and closedTime parsed from JSON. Trades sort by
 * closedTime, latest first.
 */
package com.alvobex.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Trade implements Serializable, Comparable {

	private String symbol;

	private String side;

	private String pnl;

	/**
	 * Defaults to 0 when absent, which sorts after any positive time.
	 */
	private long closedTime;

	public Trade(JSONObject jObj) {
		try {
			// Every key is optional. A JSONException ends parsing, and the fields after that point
			// stay unset.
			if (jObj.has("id")) {
				String id = jObj.getString("id");
			}

			if (jObj.has("portfolioID")) {
				String portfolioID = jObj.getString("portfolioID");
			}

			if (jObj.has("tradeID")) {
				String tradeID = jObj.getString("tradeID");
			}

			if (jObj.has("tradeName")) {
				String tradeName = jObj.getString("tradeName");
			}

			if (jObj.has("symbol")) {
				this.symbol = jObj.getString("symbol");
			}

			if (jObj.has("side")) {
				this.side = jObj.getString("side");
			}

			if (jObj.has("price")) {
				String price = jObj.getString("price");
			}

			if (jObj.has("quant")) {
				String quant = jObj.getString("quant");
			}

			if (jObj.has("isNewOrder")) {
				String isNewOrder = jObj.getString("isNewOrder");
			}

			if (jObj.has("isManual")) {
				String isManual = jObj.getString("isManual");
			}

			if (jObj.has("issuedTime")) {
				long issuedTime = jObj.getLong("issuedTime");
			}

			if (jObj.has("pnl")) {
				this.pnl = jObj.getString("pnl");
			}

			if (jObj.has("closedTime")) {
				this.closedTime = jObj.getLong("closedTime");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public String getSymbol() {
		return this.symbol;
	}

	public String getSide() {
		return this.side;
	}

	public String getPnl() {
		return this.pnl;
	}

	/**
	 * Returns closedTime, the same value compareTo orders by.
	 */
	public long getDataObject() {
		return this.closedTime;
	}

	@Override
	public int compareTo(Object another) {
		// A later closedTime sorts first, so 2000 comes before 1000; equal times compare as 0.
		return this.closedTime > ((Trade) another).closedTime ? -1
				: this.closedTime == ((Trade) another).closedTime ? 0
						: 1;
	}
}
