/*
 * Loads another user's profile by formatting the user id into the profile URL template and issuing
 * a GET. It broadcasts a UserInfo when a "data" object comes back, and otherwise the ApiResponse
 * that carries the error.
 */
package com.alvobex.network;

import com.alvobex.model.UserInfo;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

// 2.2 Any user profile
final class ProfileFetchTask implements Runnable {
		
		private String userId;
		private String callbackName;

		ProfileFetchTask(String userId, String callbackName) {
			this.userId = userId;
			this.callbackName = callbackName;
		}

		@Override
		public void run() {
			// A null id skips the request and broadcasts nothing, so a listener waiting on this
			// callback name never hears back.
			if (userId != null) {
				List<NameValuePair> params = HttpConnection.newParamList();
				String requestUrl = String.format(ApiUrls.userProfileUrl, userId);
				JSONObject userInfoResultObject = HttpConnection.getForm(requestUrl, params);
				ApiResponse apiResponse = new ApiResponse(userInfoResultObject, "data", 2,
						"callback " + callbackName  + " return error " ,false);
				
				JSONObject userInfoJson = apiResponse.getDataObject();
				if(userInfoJson == null) {
					HttpConnection.sendResultBroadcast(apiResponse, callbackName);
				} else {
					HttpConnection.sendResultBroadcast(new UserInfo(userInfoJson), callbackName);
				}
			}
		}
	}
