/*
 * Worker for AsyncApi's update call. It sends a POST with a "_method=PUT" override field to the
 * formatted URL and broadcasts the ApiResponse under the callback name.
 */
package com.alvobex.network;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class PutRunnable implements Runnable {
    private String optionalId;
    private String callbackName;
    private String resourceId;
    private String urlFormat;

    PutRunnable(String optionalId, String urlFormat, String resourceId, String callbackName) {
        this.optionalId = optionalId;
        this.urlFormat = urlFormat;
        this.resourceId = resourceId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> postList = HttpConnection.newParamList();
        // Without this override field the server would receive a plain POST.
        postList.add(new BasicNameValuePair("_method", "PUT"));
        JSONObject rawResponseObject;
        // Same URL rule as PostRunnable: an empty optionalId formats only resourceId.
        if (TextUtils.isEmpty(this.optionalId)) {
            rawResponseObject = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId), postList);
        } else {
            rawResponseObject = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId, this.optionalId), postList);
        }

        // Unlike PostRunnable and DeleteRunnable, this class sets no itemId on the response.
        ApiResponse response = new ApiResponse(rawResponseObject, null, 1, "callback " + this.callbackName + " return error ", false);
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
