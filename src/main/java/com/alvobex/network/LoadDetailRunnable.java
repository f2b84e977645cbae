/*
 * Loads a single circle's detail with no query parameters. It broadcasts a Circle built from the
 * response's data object, or the ApiResponse when there is no data object.
 */
package com.alvobex.network;

import com.alvobex.model.Circle;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class LoadDetailRunnable implements Runnable {
    private String targetId;
    private String callbackName;

    LoadDetailRunnable(String targetId, String callbackName) {
        this.targetId = targetId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.L, this.targetId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 2,
                "callback " + this.callbackName + " return error ", false);
        // A null data object is the failure signal here, not the status code that
        // LoadAllItemsRunnable checks.
        JSONObject dataObj = response.getDataObject();
        if (dataObj == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            HttpConnection.sendResultBroadcast(new Circle(dataObj), this.callbackName);
        }
    }
}
