/*
 * Sends a name change as a POST with a "_method=PUT" override to a URL built from the name. It
 * broadcasts the ApiResponse with the new name as its item id.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class UpdateNameRunnable implements Runnable {
    private String name;
    private String callbackName;

    UpdateNameRunnable(String name, String callbackName) {
        this.name = name;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("_method", "PUT"));

        // The name fills both placeholders of the format.
        JSONObject rawResponseObject = HttpConnection.postFormWithToken(String.format(ApiUrls.Z, this.name, this.name), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, null, 1,
                "callback " + this.callbackName + " return error ", false);
        // The new name is reported as itemId so the receiver knows which value was applied.
        response.itemId = this.name;
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
