/*
 * Worker for AsyncApi's delete calls. It sends a POST carrying "_method=DELETE" to the formatted
 * URL, then broadcasts the ApiResponse under the callback name with itemId set to the id acted on.
 */
package com.alvobex.network;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class DeleteRunnable implements Runnable {
    private String optionalId;
    private String callbackName;
    private String resourceId;
    private String urlFormat;

    DeleteRunnable(String optionalId, String urlFormat, String resourceId, String callbackName) {
        this.optionalId = optionalId;
        this.urlFormat = urlFormat;
        this.resourceId = resourceId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> postList = HttpConnection.newParamList();
        // Method override field; without it the request goes out as a plain POST.
        postList.add(new BasicNameValuePair("_method", "DELETE"));
        JSONObject rawResponseObject;
        // TextUtils.isEmpty is true for null or "", so a missing second id selects the
        // one-placeholder URL. For example, resourceId "7" with optionalId "42" gives
        // format(urlFormat, "7", "42").
        if (TextUtils.isEmpty(this.optionalId)) {
            rawResponseObject = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId), postList);
        } else {
            rawResponseObject = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId, this.optionalId), postList);
        }
        ApiResponse response = new ApiResponse(rawResponseObject, null, 1, "callback " + this.callbackName + " return error ", false);
        // The reported item id is optionalId when present, else resourceId; in the example above
        // it is "42".
        if (TextUtils.isEmpty(this.optionalId)){
            response.itemId = this.resourceId;
        }else{
            response.itemId = this.optionalId;
        }
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
