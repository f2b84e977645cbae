/*
 * Sends requests about replies to SNS items, each on a new background thread, and delivers the
 * outcome through sendResultBroadcast under the caller's callback name. Every method formats a URL
 * from an ApiUrls pattern, calls an HttpConnection form method and wraps the JSON reply in an
 * ApiResponse. The two list loads broadcast a parsed ReplyMessageList instead when the response
 * has a data array. Results never return to the caller, so receivers must listen for the callback
 * name.
 */
package com.alvobex.network;

import com.alvobex.model.ReplyMessage;
import com.alvobex.model.ReplyMessageList;
import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 操作回复消息的状态相关联请求类
 */
public final class CommentRequests extends HttpConnection {
    /**
     * 发表一个回复消息
     *
     * @param content       回复内容
     * @param itemId        被回复的SNS消息的Id
     * @param callbackName  回调
     */
    public static void postComment(String itemId, String content, String callbackName) {
        // The method returns at once; only the later broadcast reports the result.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String uri = String.format(ApiUrls.commentsUrl, itemId);
                List<NameValuePair> params = newParamList();
                params.add(new BasicNameValuePair("content", content));
                JSONObject jsonResponse = HttpConnection.postFormWithToken(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, null, 1, "callback " + callbackName + " return error ", false);
                // The item id is attached whatever the outcome, so the receiver can match the
                // result to the item.
                response.itemId = itemId;
                sendResultBroadcast(response, callbackName);
            }
        }).start();
    }

    /**
     * 显示一个Item所有的回复消息
     *
     * @param itemKey       被回复的SNS消息的Id
     * @param callbackName  回调
     */
    public static void loadAllEntries(String itemKey, String callbackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                // Unlike loadEntry, this call has no since-date in the URL and sends get_all=true
                // instead.
                params.add(new BasicNameValuePair("get_all", "true"));
                String uri = String.format(ApiUrls.commentsUrl, itemKey);
                JSONObject jsonResponse = HttpConnection.getForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", 3, "callback " + callbackName + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                // When getDataArray returns null the raw ApiResponse is broadcast, otherwise a
                // ReplyMessageList, so receivers of one callback name must handle both types.
                if(dataArray == null) {
                    sendResultBroadcast(response, callbackName);
                } else {
                    ReplyMessageList list = new ReplyMessageList();
                    list.parseReplies(dataArray);
                    sendResultBroadcast(list, callbackName);
                }
            }
        }).start();
    }

    /**
     * 获取SNS消息的回复消息列表
     *
     * @param itemId        被回复的SNS消息的Id
     * @param callbackName  回调
     */
    public static void loadEntry(long itemId, long sinceDate, String callbackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                // Both longs become strings before formatting; for example itemId 42 and sinceDate
                // 0 fill the pattern with "42" and "0".
                String uri = String.format(ApiUrls.repliesUrl, itemId + "", sinceDate + "");
                JSONObject jsonResponse = HttpConnection.getForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, "data", 3, "callback " + callbackName + " return error ", false);
                JSONArray dataArray = response.getDataArray();
                if(dataArray == null) {
                    sendResultBroadcast(response, callbackName);
                } else {
                    ReplyMessageList list = new ReplyMessageList();
                    list.parseReplies(dataArray);
                    sendResultBroadcast(list, callbackName);
                }
            }
        }).start();
    }

    /**
     * 删除一个回复消息
     *
     * @param status        成功时随结果一起返回的状态
     * @param itemId        请求中使用的Id
     * @param callbackName  回调
     */
    public static void updateStatus(String status, String itemId, String callbackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                String uri = String.format(ApiUrls.commentUrl, itemId);
                // Sends a DELETE to the single-comment URL for itemId.
                JSONObject jsonResponse = HttpConnection.deleteForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, null, 1, "callback " + callbackName + " return error ", false);
                // Only on status 200 are itemId and the caller's status copied in, with status
                // carried in errorMessage; a failed delete broadcasts without them.
                if(response.statusCode == 200) {
                    response.itemId = itemId + "";
                    response.errorMessage = status;
                }
                sendResultBroadcast(response, callbackName);
            }
        }).start();
    }

    /**
     * 对已经查看消息过的信息的操作
     *
     * @param item          已经查看过的消息
     * @param callbackName  回调
     */
    public static void markItemRead(ReplyMessage item, String callbackName) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> params = newParamList();
                // The passed item is changed before the PUT is sent and whatever its outcome:
                // statusCode 200 and an empty errorMessage, written from the worker thread.
                item.statusCode = 200;
                item.errorMessage = "";
                String uri = String.format(ApiUrls.replyReadUrl, item.replyId);
                JSONObject jsonResponse = HttpConnection.putForm(uri, params);
                ApiResponse response = new ApiResponse(jsonResponse, null, 1, "callback " + callbackName + " return error ", false);
                // The reply id tells the receiver which reply the result belongs to.
                response.itemId = item.replyId + "";
                sendResultBroadcast(response, callbackName);
            }
        }).start();
    }
}
