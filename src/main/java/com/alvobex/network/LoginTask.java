/*
 * Posts the email and password as a form through the token-carrying POST helper and broadcasts the
 * wrapped reply under the caller's callback name. Success and failure both reach the caller only
 * through that one ApiResponse, and no model object is built here.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 1.2 Login
final class LoginTask implements Runnable {
	
	private String email;
	private String password;
	private String callbackName;

	LoginTask(String email, String password, String callbackName) {
		this.email = email;
		this.password = password;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("email", this.email));
		params.add(new BasicNameValuePair("password", this.password));
		JSONObject loginResult = HttpConnection.postFormWithToken(ApiUrls.loginUrl, params);
		ApiResponse apiResponse = new ApiResponse(loginResult, null, 1,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
