/*
 * Loads a page of messages for a target id, starting from the sinceId position. It broadcasts them
 * as an SNSMessageList, or the ApiResponse when the data array is missing.
 */
package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class LoadPhotoContentsRunnable implements Runnable {
    private long sinceId;
    private String callbackName;
    private String targetId;

    LoadPhotoContentsRunnable(String targetId, long sinceId, String callbackName) {
        this.targetId = targetId;
        this.sinceId = sinceId;
        this.callbackName = callbackName;
    }

    @Override
    public final void run() {
        List urlParams = HttpConnection.newParamList();

        // targetId is formatted in as a string and sinceId as a long, so the format's second
        // placeholder has to accept a long.
        JSONObject rawResponseObject = HttpConnection.getForm(String.format(ApiUrls.y, "" + this.targetId, this.sinceId), urlParams);
        ApiResponse response = new ApiResponse(rawResponseObject, "data", 3,
                "callback " + this.callbackName + " return error ", false);

        JSONArray dataArray = response.getDataArray();
        if (dataArray == null) {
            HttpConnection.sendResultBroadcast(response, this.callbackName);
        } else {
            SNSMessageList snsMsgList = new SNSMessageList();
            // targetId is parsed with Long.valueOf, so a non-numeric id throws
            // NumberFormatException on this worker thread and no broadcast is sent.
            snsMsgList.parseCircleMessages(dataArray, Long.valueOf(this.targetId).longValue());
            HttpConnection.sendResultBroadcast(snsMsgList, this.callbackName);
        }
    }
}
