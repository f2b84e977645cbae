/*
 * Sends an empty form through HttpConnection.putForm to ApiUrls.J, filled with the parent id and
 * then the child id. It broadcasts the ApiResponse under the callback name.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class SendUpdateRunnable implements Runnable {
    private String parentId;
    private String childId;
    private String callbackName;

    SendUpdateRunnable(String parentId, String childId, String callbackName) {
        this.parentId = parentId;
        this.childId = childId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> paramList = HttpConnection.newParamList();
        // Both ids are always formatted in; this class has no single-id fallback and uses putForm
        // rather than a _method override field.
        JSONObject rawResponseObject = HttpConnection.putForm(String.format(ApiUrls.J, this.parentId, this.childId), paramList);

        ApiResponse response = new ApiResponse(rawResponseObject, null, 1,
                "callback " + this.callbackName + " return error ", false);
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
