/*
 * Posts one request per user in the list, each to ApiUrls.R formatted with the resource id and
 * that user's id. The requests run one after another on a single thread, and the parameter list is
 * shared by all of them.
 */
package com.alvobex.network;

import com.alvobex.model.UserInfo;
import com.alvobex.util.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class PostRunnable_batch implements Runnable {
    private String resourceId;
    private String callbackName;
    private ArrayList items;

    PostRunnable_batch(ArrayList items, String resourceId, String callbackName) {
        this.items = items;
        this.resourceId = resourceId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        JSONObject rawResponseObject;
        ApiResponse response;

        for (int i = 0; i < items.size(); ++i) {
            // Each element is cast to UserInfo, so the list must hold only UserInfo objects or a
            // ClassCastException stops the loop.
            rawResponseObject = HttpConnection.postFormWithToken(String.format(ApiUrls.R, this.resourceId, ((UserInfo) this.items
                    .get(i)).getUserId()), urlParams);
            response = new ApiResponse(rawResponseObject, null, 1, "callback "
                    + this.callbackName + " return error ", false);
            // Each non-200 reply is broadcast immediately, so the callback can fire several times:
            // once per failed user, then once more with the final response below.
            if (response.networkStatus != 200) {
                HttpConnection.sendResultBroadcast(response, this.callbackName);
            }
        }
        // This 200 "Success" response is sent after the loop whatever the earlier replies were; an
        // empty list produces only this broadcast.
        response = new ApiResponse(200, "Success");
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
