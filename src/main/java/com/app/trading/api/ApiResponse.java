/*
 * Wraps a JSON reply and reads its outcome into public fields. success comes from a boolean
 * success key, and a status string then overrides it, giving true only when it equals "success"
 * ignoring case. errCode and errMsg fill errCode and message. A null object or a parse error
 * leaves success false with a fixed message. The getters return null when json is null or the key
 * is missing; getJsonObject and getJsonArray also return null when the value has another type.
 */
package com.app.trading.api;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiResponse {
	
	public JSONObject json;
	
	/**
	 * An error code of the request.
	 */
	public int errCode;

	/**
	 * An error message of the request.
	 */
	public String message;

	/**
	 * A value showing whether the request is successful.
	 */
	public boolean success;
	
	public ApiResponse() {
	}
	
	public ApiResponse(JSONObject json) {
		try {
			this.json = json;
			if (json == null) {
				success = false;
				message = "null object";
				return;
			}
			
			if (json.has("success")) {
				success = json.getBoolean("success");
			}
			
			if (json.has("status")) {
				String status = json.getString("status");
				// For example, status FAILED sets success to false even if the success key was
				// true.
				if (status.equalsIgnoreCase("success")) {
					success = true;
				}
				else {
					success = false;
				}
			}
			
			if (json.has("message")) {
				String msg = json.getString("message");
			}
			
			if (json.has("errCode")) {
				errCode = json.getInt("errCode");
			}
			
			if (json.has("errMsg")) {
				message = json.getString("errMsg");
			}
		} catch (JSONException e) {
			e.printStackTrace();
			success = false;
			message = "parse json error";
		}
	}
	
	public final String getString(String k) {
		try {
			if (json != null) {
				String v = json.getString(k);
				return v;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public final JSONObject getJsonObject(String k) {
		try {
			if (json != null) {
				JSONObject v = json.getJSONObject(k);
				return v;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public final JSONArray getJsonArray(String k) {
		try {
			if (json != null) {
				JSONArray v = json.getJSONArray(k);
				return v;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
