/*
 * Starts a password reset for one email address with a token-carrying form POST, then broadcasts
 * the ApiResponse under the callback name. Nothing is returned from run(), so every outcome,
 * including failure, reaches the caller only as that broadcast.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 1.3 Request for password reset
final class PasswordResetRequestTask implements Runnable {
	
	private String email;
	private String callbackName;

	PasswordResetRequestTask(String email, String callbackName) {
		this.email = email;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("email", this.email));
		JSONObject result = HttpConnection.postFormWithToken(ApiUrls.passwordResetUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(result, null, 1,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
