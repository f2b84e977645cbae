/*
 * Starts stock-river loads. The list and page calls each run their task on a new thread, while the
 * token call queues a request whose reply reaches RiverResponseListener; all three deliver their
 * results by broadcast under the receiver name.
 */
package com.alvobex.network;

import android.support.v4.view.bf;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.network.image.FormEncodedRequest;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

public final class StockRiverApi  extends HttpConnection {
	
	static String logTag3 = "TBStockRiverConnPool";
    /**
     * This field is set when the class loads, so TBApplication.appContext must be ready before
     * this class is first used.
     */
    private static bf requestQueue = bf.a(TBApplication.appContext);

	
	// 1. layer one network interface
	
	// 1.1 请求 stock river 列表
	public static void loadRiverList(String instrumentCode, String receiverName) {
		StockRiverListTask initializer = new StockRiverListTask(instrumentCode, receiverName);
		new Thread(initializer).start();
	}
	
	// 1.2 请求 stock river 页面
	public static void loadRiverPage(String instrumentCode, String receiverName) {
		StockRiverPageTask initializer = new StockRiverPageTask(instrumentCode, receiverName);
		new Thread(initializer).start();
	}
	
	// 1.3 带 access token 请求 stock river
	public static void loadRiverWithToken(String code, String receiverName) {
		// build url
		String url = String.format(ApiUrls.riverWithTokenUrl, code);
		
		// append query param
		OAuthClient oauthClient = OAuthClient.getInstance();
		// The token is appended with no separator, so the formatted URL must already end in "?" or
		// "&".
		url += "access_token=" + oauthClient.getAccessToken();
		
		FormEncodedRequest stringRequest = new FormEncodedRequest(url, null,
		        new RiverResponseListener(receiverName));
		
		requestQueue.g().add(stringRequest);
	}
}
