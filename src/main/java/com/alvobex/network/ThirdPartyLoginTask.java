/*
 * Logs in through OAuthClient with an external platform name and token, then turns the OAuthResult
 * into an ApiResponse and broadcasts it under the callback name.
 */
package com.alvobex.network;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.oauth.OAuthResult;

import org.apache.http.HttpStatus;

// 1.5 Using third party account to login
final class ThirdPartyLoginTask implements Runnable {
	
	private String email;
	private String password;
	private String callbackName;

	/**
	 * The platform name is stored in email and the external token in password, which is the pair
	 * OAuthClient.login receives.
	 */
	ThirdPartyLoginTask(String source, String externalToken, String callbackName) {
		this.email = source;
		this.password = externalToken;
		this.callbackName = callbackName;
	}

	@Override
	public void run() {
		OAuthClient oauthClient = OAuthClient.getInstance();
		OAuthResult oauthResult = oauthClient.login(this.email, this.password);
		ApiResponse apiResponse = new ApiResponse(oauthResult.httpCode);
        // The network status and error code are copied in only on HTTP 200; any other outcome
        // keeps the status set by the constructor and carries just the message.
        if (oauthResult.httpCode == HttpStatus.SC_OK) {
            apiResponse.networkStatus = oauthResult.httpCode;
            apiResponse.statusCode = oauthResult.errorCode;
            apiResponse.errorMessage = oauthResult.errorMessage;
		} else {
			apiResponse.errorMessage = oauthResult.errorMessage;
		}
        HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
