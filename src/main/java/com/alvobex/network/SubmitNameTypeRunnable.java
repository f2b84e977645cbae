/*
 * Posts a name and type pair as form fields with the token to the fixed URL ApiUrls.K and
 * broadcasts the resulting ApiResponse under the callback name.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class SubmitNameTypeRunnable implements Runnable {
    private String itemType;
    private String itemName;
    private String callbackName;

    SubmitNameTypeRunnable(String itemName, String itemType, String callbackName) {
        this.itemName = itemName;
        this.itemType = itemType;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> postList = HttpConnection.newParamList();
        postList.add(new BasicNameValuePair("name", this.itemName));
        postList.add(new BasicNameValuePair("type", this.itemType));
        // ApiUrls.K is used as is, with no String.format, so no ids go into this URL.
        JSONObject rawResponseObject = HttpConnection.postFormWithToken(ApiUrls.K, postList);
        ApiResponse response = new ApiResponse(rawResponseObject, null, 1, "callback " + this.callbackName + " return error ", false);
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
