/*
 * Creates an account by posting the email, the password and an optional invite code through the
 * form helper that sends no token, unlike the login and other user tasks. It then broadcasts the
 * wrapped reply under the callback name.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

// 1.1 RegisterTask
final class RegisterTask implements Runnable {
	
	private String email;
	private String password;
	private String inviteCode;
	private String callbackName;
	
	RegisterTask(String email, String password, String inviteCode, String callbackName) {
		this.email = email;
		this.password = password;
		this.inviteCode = inviteCode;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		// Prepare params
		List<NameValuePair> params = HttpConnection.newParamList();
		params.add(new BasicNameValuePair("email", this.email));
		params.add(new BasicNameValuePair("password", this.password));
		// A null invite code leaves the parameter out entirely, while an empty string would still
		// be sent as an empty invite_code value.
		if(inviteCode != null)
			params.add(new BasicNameValuePair("invite_code", this.inviteCode));
		
		// post form
		JSONObject result = HttpConnection.postFormNoToken(ApiUrls.registerUrl, params);
		
		// template response
		ApiResponse apiResponse = new ApiResponse(result, null, 1,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
