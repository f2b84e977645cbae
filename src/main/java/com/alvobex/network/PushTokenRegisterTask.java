/*
 * Registers a push token for this device by posting the hardware id, a fixed type "1", the token
 * and a device description to the push-token endpoint, then broadcasts the wrapped reply under the
 * callback name.
 */
package com.alvobex.network;

import android.os.Build;

import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 3.2 Update push token
final class PushTokenRegisterTask implements Runnable {
	
	private String pushToken;
	private String callbackName;

	PushTokenRegisterTask(String pushToken, String callbackName) {
		this.pushToken = pushToken;
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() {
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("hwid", TBApplication.deviceId));
		
		params.add(new BasicNameValuePair("type", "1"));
		
		params.add(new BasicNameValuePair("push_token", pushToken));
		// device_spec joins user code, model and phone number with "|", so for example "42", "M1"
		// and "555" give "42|M1|555"; a null field shows up as the text "null" through string
		// concatenation.
		String deviceInfo = TBApplication.userCode + "|" + Build.MODEL
                + "|" + TBApplication.phoneNumber;
		params.add(new BasicNameValuePair("device_spec", deviceInfo));
		JSONObject registerResult = HttpConnection.postFormWithToken(ApiUrls.pushTokenUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(registerResult, "data", 2,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
