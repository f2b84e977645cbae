/*
 * Fetches the signed-in user's profile on a worker thread and broadcasts the result under the
 * caller's callback name. The reply is wrapped in an ApiResponse keyed on "data", and a UserInfo
 * is built only when that data object is present.
 */
package com.alvobex.network;

import com.alvobex.model.UserInfo;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// 2.1 Current user profile
final class CurrentProfileFetchTask implements Runnable {
		
		private String callbackName;

		CurrentProfileFetchTask(String callbackName) {
			this.callbackName = callbackName;
		}
		
		@Override
		public void run() {
			List<NameValuePair> params = HttpConnection.newParamList();
			JSONObject userInfoResultObject = HttpConnection.getForm(ApiUrls.profileUrl, params);
			ApiResponse apiResponse = new ApiResponse(userInfoResultObject, "data", 2,
					"callback " + callbackName  + " return error " ,false);
			
			JSONObject userInfoJson = apiResponse.getDataObject();
			// With no data object the ApiResponse itself is broadcast, so each run makes exactly
			// one broadcast, either the error or the parsed profile.
			if(userInfoJson == null) {
				HttpConnection.sendResultBroadcast(apiResponse, callbackName);
			} else {
				HttpConnection.sendResultBroadcast(new UserInfo(userInfoJson), callbackName);
			}
		}
	}
