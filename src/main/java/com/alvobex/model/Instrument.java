/*
 * Holds an instrument's symbol, exchange, area, display text and sequence. It converts to and from
 * the com.market.portfolio instrument type.
 */
package com.alvobex.model;

import org.json.JSONException;
import org.json.JSONObject;

import com.alvobex.network.ApiResponse;

public final class Instrument extends ApiResponse {

	public String symbol;

	public String exchange;
	
	public String area;

	public String text;

	public int sequence;

	public Instrument() {
	}

	/**
	 * Copies symbol and exchange and maps the portfolio country to area; text and sequence stay
	 * unset.
	 */
	public Instrument(com.market.portfolio.Instrument instrument) {

		this.symbol = instrument.symbol;
		this.exchange = instrument.exchange;
		this.area = instrument.country;
		String key = this.exchange + "." + this.symbol;
	}

	/**
	 * Each key is optional, so absent keys leave the field null or zero.
	 */
	public Instrument(JSONObject jObj) {
		try {
			if (jObj.has("exchange")) {
				this.exchange = jObj.getString("exchange");
			}
			if (jObj.has("symbol")) {
				this.symbol = jObj.getString("symbol");
			}
			if (jObj.has("text")) {
				this.text = jObj.getString("text");
			}
			if (jObj.has("area")) {
				this.area = jObj.getString("area");
			}
			if (jObj.has("sequence")) {
				this.sequence = jObj.getInt("sequence");
			}
			String key = exchange + "." + symbol;
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds the key as exchange, a dot, then symbol; exchange X with symbol Y gives "X.Y".
	 */
	public static String toKey(com.market.portfolio.Instrument instrument) {
		return instrument.exchange + "." + instrument.symbol;
	}

	/**
	 * sequence is not carried over. text is set after construction because the constructor takes
	 * only symbol, exchange and area.
	 */
	public com.market.portfolio.Instrument toSdkObject() {
		
		com.market.portfolio.Instrument instrument = new com.market.portfolio.Instrument(this.symbol, this.exchange, this.area);
		instrument.text = this.text;
		
		return instrument;
	}
}
