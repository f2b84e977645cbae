/*
 * Appends instruments parsed from a JSON array to the public list; a null array adds nothing.
 */
package com.alvobex.model;

import java.util.ArrayList;

import com.alvobex.network.ApiResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class InstrumentList extends ApiResponse {

	public ArrayList<Instrument> instruments = new ArrayList<Instrument>();

	public void parseInstruments(JSONArray jArr) {
		if (jArr != null) {
			try {
				// One malformed element ends the loop, but the instruments already added are kept.
				for (int i = 0; i < jArr.length(); i++) {
					JSONObject jObj = jArr.getJSONObject(i);

					Instrument instrument = new Instrument(jObj);

					this.instruments.add(instrument);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
