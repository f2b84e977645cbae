/*
 * Follows the same flow as LoadPhotoContentsRunnable but uses ApiUrls.x with a count=10 query
 * parameter. sinceId is turned into a string before formatting. The result is an SNSMessageList,
 * or the ApiResponse when the data array is missing.
 */
package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

final class LoadPhotosCountRunnable implements Runnable {
    private long sinceId;
    private String callbackName;
    private String targetId;

    LoadPhotosCountRunnable(String targetId, long sinceId, String callbackName) {
        this.targetId = targetId;
        this.sinceId = sinceId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List urlParams = HttpConnection.newParamList();
        // count is fixed at 10 per request; callers have no way to change it.
        urlParams.add(new BasicNameValuePair("count", "10"));
        // sinceId is concatenated to a string here, so the URL format takes it as %s; for example,
        // sinceId 0 is formatted as "0".
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.x, this.targetId, "" + this.sinceId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", false);

        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            SNSMessageList snsMsgList = new SNSMessageList();
            // A targetId that is not a valid long throws NumberFormatException here, and then
            // nothing is broadcast.
            snsMsgList.parseCircleMessages(dataArray, Long.valueOf(this.targetId).longValue());
            HttpConnection.sendResultBroadcast(snsMsgList, this.callbackName);
        }
    }
}
