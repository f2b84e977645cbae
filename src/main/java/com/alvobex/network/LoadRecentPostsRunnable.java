/*
 * Requests a user's recent posts with count=10 and parses the data array into an SNSMessageList
 * tied to the numeric user id. It broadcasts the list, or the ApiResponse when the data array is
 * missing.
 */
package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoadRecentPostsRunnable implements Runnable {
    private String userId;
    private String callbackName;

    LoadRecentPostsRunnable(String userId, String callbackName) {
        this.userId = userId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List<NameValuePair> urlParams = HttpConnection.newParamList();
        urlParams.add(new BasicNameValuePair("count", "10"));

        // ApiUrls.w is the same format PublishContentRunnable posts to; this class reads it with
        // getForm while that one writes with postFormWithToken.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.w, this.userId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", false);

        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            SNSMessageList snsMsgList = new SNSMessageList();
            // userId must parse as a long, or NumberFormatException ends this thread before any
            // broadcast.
            snsMsgList.parseCircleMessages(dataArray, Long.valueOf(this.userId).longValue());
            HttpConnection.sendResultBroadcast(snsMsgList, this.callbackName);
        }
    }
}
