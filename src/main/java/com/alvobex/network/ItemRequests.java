/*
 * Loads SNS message lists on background threads and broadcasts the result under the caller's
 * callback name. Each method formats an ApiUrls pattern, issues a GET through HttpConnection, and
 * broadcasts a parsed SNSMessageList when the response holds a data array, or the raw ApiResponse
 * when it does not, so receivers must accept both.
 */
package com.alvobex.network;

import com.alvobex.model.SNSMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 获取发出的SNS消息相关内容
 */
public final class ItemRequests extends HttpConnection {
    /**
     * 显示最近发出的消息内容（最多10条）。
     *
     * @param userHandle    用户名
     * @param callbackName  回调
     */
    public static void fetchRecentItems(String userHandle, String callbackName) {
        // Each call starts its own thread, so several calls run in parallel with no order between
        // their broadcasts.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uri = String.format(ApiUrls.recentItemsUrl, userHandle);
                List<NameValuePair> params = newParamList();
                // The count is fixed at 10 and sent as a parameter, not taken from the caller.
                params.add(new BasicNameValuePair("count", "10"));
                JSONObject jsonResponse = HttpConnection.getForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", 3, "callback " + callbackName + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                // A null data array leaves nothing to parse, so the ApiResponse itself is
                // broadcast instead.
                if(dataArray == null) {
                    sendResultBroadcast(response, callbackName);
                } else {
                    SNSMessageList list = new SNSMessageList();
                    list.parseMessages(dataArray);
                    sendResultBroadcast(list, callbackName);
                }
            }
        }).start();
    }

    /**
     * 获取SNS消息列表
     *
     * @param callbackName  回调
     */
    public static void loadUserItems(String sinceDate, long pageSize, String callbackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                // sinceDate and the page size go into the URL pattern, and the parameter list
                // stays empty; pageSize is turned into a string first.
                String uri = String.format(ApiUrls.userItemsUrl, sinceDate, pageSize + "");
                JSONObject jsonResponse = HttpConnection.getForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", 3, "callback " + callbackName + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                if(dataArray == null) {
                    sendResultBroadcast(response, callbackName);
                } else {
                    SNSMessageList list = new SNSMessageList();
                    list.parseMessages(dataArray);
                    sendResultBroadcast(list, callbackName);
                }
            }
        }).start();
    }

    /**
     * 获取一个Item的详细信息
     *
     * @param callbackName  回调
     */
    public static void loadItemDetails(String firstDate, long itemId, String callbackName) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                // Date and item id are both formatted into the URL, and the reply is still parsed
                // as a list, even for one item's details.
                String uri = String.format(ApiUrls.itemDetailsUrl, firstDate, itemId + "");
                JSONObject jsonResponse = HttpConnection.getForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", 3, "callback " + callbackName + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                if(dataArray == null) {
                    sendResultBroadcast(response, callbackName);
                } else {
                    SNSMessageList list = new SNSMessageList();
                    list.parseMessages(dataArray);
                    sendResultBroadcast(list, callbackName);
                }
            }
        }).start();
    }
}
