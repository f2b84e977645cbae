package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Pages of the home timeline around the messages already shown (the first page is
 * ApiClient.loadTimeline). Results arrive as a broadcast under callbackTag: an SNSMessageList, or
 * the ApiResponse when no list came back.
 */
public final class HomeBuzzApi extends HttpConnection {

    /**
     * Messages newer than topId (since_id).
     */
    public static void loadNewer(final long topId, final String callbackTag) {
        loadPage("since_id", topId, callbackTag);
    }

    /**
     * Messages older than bottomId (max_id).
     */
    public static void loadOlder(final long bottomId, final String callbackTag) {
        loadPage("max_id", bottomId, callbackTag);
    }

    private static void loadPage(final String bound, final long messageId, final String callbackTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                params.add(new BasicNameValuePair(bound, String.valueOf(messageId)));
                params.add(new BasicNameValuePair("count", "10"));
                JSONObject jsonResponse = getForm(ApiUrls.timelineUrl, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", ApiResponse.ARRAY_ONLY,
                        "callback " + callbackTag + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                if (dataArray == null) {
                    sendResultBroadcast(response, callbackTag);
                } else {
                    SNSMessageList list = new SNSMessageList();
                    list.parseMessages(dataArray);
                    sendResultBroadcast(list, callbackTag);
                }
            }
        }).start();
    }
}
