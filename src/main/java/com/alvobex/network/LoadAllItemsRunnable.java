/*
 * Fetches every entry for a numeric target id with get_all=true. It broadcasts a UserList built
 * from the response's data array, or the raw ApiResponse when the status is not 200.
 */
package com.alvobex.network;

import com.alvobex.model.UserList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class LoadAllItemsRunnable implements Runnable {
    private long targetId;
    private String callbackName;

    LoadAllItemsRunnable(long targetId, String callbackName) {
        this.targetId = targetId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("get_all", "true"));
        // targetId is a long, so the URL format has to take it as %d or %s.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.O, this.targetId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);

        // Only status 200 counts as success here, whereas most other loaders test whether a data
        // array is present.
        if (response.networkStatus != 200) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            UserList userList = new UserList();
            userList.addUsers(response.getDataArray());
            HttpConnection.sendResultBroadcast(userList, this.callbackName);
        }
    }
}
