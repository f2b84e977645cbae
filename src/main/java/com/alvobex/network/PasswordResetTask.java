/*
 * Completes a password reset by sending the reset code and the new password as a PUT form, then
 * broadcasts the wrapped reply under the callback name. Unlike the login and reset-request tasks
 * it goes through the PUT helper, so the endpoint in ApiUrls.resetPasswordUrl has to accept PUT.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 1.4 Reset password
final class PasswordResetTask implements Runnable {
	
	private String code;
	private String password;
	private String callbackName;

	PasswordResetTask(String code, String password, String callbackName) {
		this.code = code;
		this.password = password;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("code", this.code));
		params.add(new BasicNameValuePair("password", this.password));
		JSONObject result = HttpConnection.putForm(ApiUrls.resetPasswordUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(result, null, 1,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
