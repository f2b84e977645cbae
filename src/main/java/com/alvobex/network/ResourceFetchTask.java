/*
 * Fetches a JSON resource by appending the given path to the resource base URL and issuing a GET
 * with no parameters, then broadcasts the ApiResponse. The path is concatenated as-is, so any
 * separator or escaping has to be in the path or the base URL already.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import org.json.JSONObject;

// Resource fetch
final class ResourceFetchTask implements Runnable {

	private String resourcePath;
	private String callbackName;
	
	ResourceFetchTask(String resourcePath, String callbackName) {
		this.resourcePath = resourcePath;
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() {
		JSONObject result = HttpConnection.getForm(ApiUrls.resourceBaseUrl + resourcePath, null);
		ApiResponse apiResponse = new ApiResponse(result, null, 4,
				"callback " + callbackName  + " return error " ,false);
		
		HttpConnection.sendResultBroadcast(apiResponse, callbackName);
	}
}
