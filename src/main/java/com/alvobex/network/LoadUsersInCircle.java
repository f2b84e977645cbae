/*
 * Fetches the users for a circle id with get_all=true and broadcasts a UserList built from the
 * response's data array. No branch here broadcasts the ApiResponse.
 */
package com.alvobex.network;

import com.alvobex.model.UserList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class LoadUsersInCircle implements Runnable {
    private String targetId;
    private String callbackName;

    LoadUsersInCircle(String targetId, String callbackName) {
        this.targetId = targetId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("get_all", "true"));
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.F, this.targetId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);
        UserList userList = new UserList();
        // The data array is handed to addUsers exactly as returned, null included, since nothing
        // checks it first.
        userList.addUsers(response.getDataArray());
        HttpConnection.sendResultBroadcast(userList, this.callbackName);
    }
}
