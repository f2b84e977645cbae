/*
 * Volley success listener for the token-based river request. It logs the raw JSON, wraps it in an
 * ApiResponse keyed on "data", and broadcasts it under the stored callback name, passing that bare
 * name where other tasks pass a "return error" text.
 */
package com.alvobex.network;

import com.android.volley.Response;
import com.alvobex.util.Logger2;

import org.json.JSONObject;

// result call back
final class RiverResponseListener implements Response.Listener<JSONObject> {
	private String callbackName;

	RiverResponseListener(String callbackName) {
		super();
		this.callbackName = callbackName;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		Logger2.log(StockRiverApi.logTag3, "请求结果:" + response.toString());
        ApiResponse apiResponse = new ApiResponse(response, "data", 2, callbackName, false);
        HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}

}
