/*
 * Loads a user's profile with get_all=true. It broadcasts a UserList built from the data array, or
 * the ApiResponse when the data array is missing.
 */
package com.alvobex.network;

import com.alvobex.model.UserList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoadProfileRunnable implements Runnable {
    private String targetId;
    private String callbackName;

    LoadProfileRunnable(String targetId, String callbackName) {
        this.targetId = targetId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("get_all", "true"));
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.G, this.targetId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", true);

        // Success is decided by whether a data array is present, not by the status code. A reply
        // without a data array is therefore broadcast as an ApiResponse whatever its status.
        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            UserList userList = new UserList();
            userList.addUsers(dataArray);
            HttpConnection.sendResultBroadcast(userList, this.callbackName);
        }
    }
}
