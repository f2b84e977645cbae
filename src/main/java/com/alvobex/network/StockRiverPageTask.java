/*
 * Loads one page of instruments for an instrument code, asking for 20 entries, and broadcasts an
 * InstrumentList parsed from the "data" array. Any status other than HTTP 200 stops early and
 * broadcasts the ApiResponse instead, so each run makes one broadcast.
 */
package com.alvobex.network;

import com.alvobex.model.InstrumentList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

// 2.2 请求 stock river 页面
final class StockRiverPageTask implements Runnable {

	private String instrumentCode;
	private String callbackName;
	
	StockRiverPageTask(String instrumentCode, String callbackName) {
		this.instrumentCode = instrumentCode;
		this.callbackName = callbackName;
	}
	
	@Override
	public void run() {
		// build request param
		List<NameValuePair> params = HttpConnection.newParamList();
		// The page size is fixed at 20, and loadRiverPage offers callers no way to change it.
		params.add(new BasicNameValuePair("count", "20"));
		// build request
		String requestUrl = String.format(ApiUrls.riverPageUrl, instrumentCode);
		JSONObject resultObject = HttpConnection.getForm(requestUrl, params);
		
		ApiResponse apiResponse = new ApiResponse(resultObject, "data", 3, "callback " + callbackName  + " return error " ,true);
		// Success here is judged by statusCode alone, whereas StockRiverListTask judges it by
		// whether the data array is present.
		if (apiResponse.statusCode != HttpStatus.SC_OK) {
			HttpConnection.sendResultBroadcast(apiResponse, callbackName);
			return;
		}

        JSONArray dataArray = apiResponse.getDataArray();
        // Send instrument list
        InstrumentList instrumentList = new InstrumentList();
        instrumentList.parseInstruments(dataArray);

        HttpConnection.sendResultBroadcast(instrumentList, callbackName);
	}
	
}
