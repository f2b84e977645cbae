/*
 * Sends a DELETE form that names this device by its hardware id and a fixed type of "1", then
 * broadcasts the wrapped reply under the callback name.
 */
package com.alvobex.network;

import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 4.1 Device unregister
final class DeviceUnregisterTask implements Runnable {
	
	private String callbackName;
	
	DeviceUnregisterTask(String callbackName) {
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() {
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("hwid", TBApplication.deviceId));
		params.add(new BasicNameValuePair("type", "1"));
		JSONObject unregisterResult = HttpConnection.deleteForm(ApiUrls.unregisterUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(unregisterResult, null, 1,
				"callback " + callbackName  + " return error " ,false);
		
		// The broadcast happens whatever the outcome, so the listener has to inspect the
		// ApiResponse status itself to tell success from failure.
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
