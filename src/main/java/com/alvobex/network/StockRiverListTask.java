/*
 * Loads the river message list for one instrument by formatting its code into the list URL,
 * issuing a GET, and reading "data" as a JSON array. A present array is parsed into an
 * SNSMessageList and broadcast; otherwise the ApiResponse itself is broadcast so the listener sees
 * the error.
 */
package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// 2.1 请求 stock river 列表
final class StockRiverListTask implements Runnable {

	private String instrumentCode;
	private String callbackName;
	
	StockRiverListTask(String instrumentCode, String callbackName) {
		this.instrumentCode = instrumentCode;
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() {
		// build request param
		List<NameValuePair> params = HttpConnection.newParamList();

		// build request
		String requestUrl = String.format(ApiUrls.riverListUrl, instrumentCode);
		JSONObject resultObject = HttpConnection.getForm(requestUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(resultObject, "data", 3, "callback " + callbackName  + " return error " ,false);
		// result should be array
		JSONArray dataArray = apiResponse.getDataArray();
		// Returning early keeps parseMessages from receiving null and makes sure each run
		// broadcasts only once.
		if(dataArray == null) {
			// 将错误消息发送出去
			HttpConnection.sendResultBroadcast(apiResponse, callbackName);
			return ;
		}
		
		// 多个 message
		SNSMessageList messageList = new SNSMessageList();
		messageList.parseMessages(dataArray);
		
		HttpConnection.sendResultBroadcast(messageList, callbackName);
	}
}
