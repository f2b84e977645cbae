/*
 * Sends the app's posting, timeline and photo requests to the server and reports each result to
 * the caller as a broadcast tagged with the caller's callbackTag. Posting, deleting, liking,
 * fetching and uploading each start a new thread that makes a blocking call through
 * HttpConnection. The timeline, post, comment and friend loaders instead add a FormEncodedRequest
 * to the shared requestQueue and handle the reply in a listener. Every reply is wrapped in an
 * ApiResponse, and the receiver then gets either a parsed model object or that ApiResponse.
 */
package com.alvobex.network;

import android.graphics.Bitmap;
import android.support.v4.view.bf;

import com.android.volley.Response;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.Photo;
import com.alvobex.model.SNSMessage;
import com.alvobex.model.SNSMessageList;
import com.alvobex.network.image.FormEncodedRequest;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.Logger2;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 封装使用http请求进行通讯的功能
 *
 */
public final class ApiClient extends HttpConnection {
    /**
     * Tag passed to every Logger2 call in this class.
     */
    static String logTag2 = "TBMsgConnectionPool";
    /**
     * Built once when the class is first loaded, from TBApplication.appContext, so that context
     * must already be set before any member of ApiClient is used; the four load methods add their
     * requests to it.
     */
    private static bf requestQueue = bf.a(TBApplication.appContext);

    /**
     * Builds the form on a worker thread because postFormWithToken blocks until the server
     * answers; the result is broadcast from that same thread.
     */
    public static void postStatus(final String content, final long[] photoIds, final String callbackTag, final boolean friendOnly) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // A fresh list on each call, so concurrent posts never share parameters.
                List<NameValuePair> nvps = newParamList();
                nvps.add(new BasicNameValuePair("content", content));
                // friend_only is sent only as "true"; when the flag is false the field is left out
                // instead of being sent as "false".
                if (friendOnly) {
                    nvps.add(new BasicNameValuePair("friend_only", String.valueOf(friendOnly)));
                }
                // Each id becomes its own indexed field, so ids {5, 9} send photos[0]=5 and
                // photos[1]=9; a null array sends no photo fields.
                if (photoIds != null) {
                    for (int i = 0; i < photoIds.length; i++) {
                        nvps.add(new BasicNameValuePair(
                                "photos[" + i + "]", photoIds[i] + ""));
                    }
                }

                JSONObject jObject = postFormWithToken(ApiUrls.timelineUrl, nvps);
                // ONE_DATA with a null key extracts no data, so the receiver can rely only on the
                // status fields and errorMessage.
                ApiResponse statusResponse = new ApiResponse(jObject, (String) null,
                        ApiResponse.ONE_DATA, "callback " + callbackTag + " return error ", false);
                sendResultBroadcast(statusResponse, callbackTag);
            }
        });
        thread.start();
    }

    // 加载首页的留言
    public static void loadTimeline(final String callbackTag) {
        // The token and a fixed page size of 10 are appended straight onto the base URL with no
        // '?' or '&' in front, so the result depends on how ApiUrls.timelineUrl ends.
        String timeline_url = ApiUrls.timelineUrl;
        timeline_url += "access_token=" + OAuthClient.getInstance().getAccessToken();
        timeline_url += "&count=10";
        FormEncodedRequest timelinerequest = new FormEncodedRequest(timeline_url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                // Calls toString on the reply, so this listener expects a non-null JSONObject.
                Logger2.debug(logTag2, "请求结果:" + jObject.toString());
                ApiResponse timelineResp = new ApiResponse(jObject,
                        "data", ApiResponse.ARRAY_ONLY,
                        "callback " + callbackTag + " return error ", false);
                // Null when the reply had no statusCode or network_Status below 401, or when
                // "data" was not an array; in that case the raw ApiResponse, with its
                // errorMessage, is broadcast instead of a list.
                JSONArray messageArr = timelineResp.getDataArray();
                //数组为null,直接广播出去,不对statusCode进行判断,防止网络异常
                if (messageArr == null) {
                    sendResultBroadcast(timelineResp, callbackTag);
                } else {
                    // On success the receiver gets an SNSMessageList, not an ApiResponse, so it
                    // must check which type arrived.
                    SNSMessageList messages = new SNSMessageList();
                    messages.parseMessages(messageArr);
                    sendResultBroadcast(messages, callbackTag);
                }
            }
        }, callbackTag);
        requestQueue.g().add(timelinerequest);
    }

    /**
     * 获取用户的留言
     *
     * @param userId      留言所属user的id
     * @param callbackTag 接受结果信息的callback
     */
    public static void loadUserPosts(long userId, final String callbackTag) {
        // The id is formatted in as a string, so userId 42 fills the URL's placeholder with "42";
        // the reply is handled exactly as in loadTimeline.
        String userPosts_url = String.format(ApiUrls.userPostsUrl, userId + "");
        userPosts_url += "access_token=" + OAuthClient.getInstance().getAccessToken();
        userPosts_url += "&count=10";
        FormEncodedRequest request = new FormEncodedRequest(userPosts_url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                Logger2.debug(logTag2, "请求结果:" + jObject.toString());
                ApiResponse timelineResp = new ApiResponse(jObject,
                        "data", ApiResponse.ARRAY_ONLY,
                        "callback " + callbackTag + " return error ", false);
                JSONArray messageArr = timelineResp.getDataArray();
                //数组为null,直接广播出去,不对statusCode进行判断,防止网络异常
                if (messageArr == null) {
                    sendResultBroadcast(timelineResp, callbackTag);
                } else {
                    SNSMessageList messages = new SNSMessageList();
                    messages.parseMessages(messageArr);
                    sendResultBroadcast(messages, callbackTag);
                }
            }
        }, callbackTag);
        requestQueue.g().add(request);
    }

    /**
     * 获取用户的评论
     *
     * @param userId      用户id
     * @param callbackTag 接收结果信息的callback标识符
     */
    public static void loadUserComments(long userId, final String callbackTag) {
        // The variable keeps the name userPosts_url but is built from ApiUrls.userCommentsUrl; the
        // rest matches loadUserPosts.
        String userPosts_url = String.format(ApiUrls.userCommentsUrl, userId + "");
        userPosts_url += "access_token=" + OAuthClient.getInstance().getAccessToken();
        userPosts_url += "&count=10";
        FormEncodedRequest request = new FormEncodedRequest(userPosts_url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                Logger2.debug(logTag2, "请求结果:" + jObject.toString());
                ApiResponse timelineResp = new ApiResponse(jObject,
                        "data", ApiResponse.ARRAY_ONLY,
                        "callback " + callbackTag + " return error ", false);
                JSONArray messageArr = timelineResp.getDataArray();
                //数组为null,直接广播出去,不对statusCode进行判断,防止网络异常
                if (messageArr == null) {
                    sendResultBroadcast(timelineResp, callbackTag);
                } else {
                    SNSMessageList messages = new SNSMessageList();
                    messages.parseMessages(messageArr);
                    sendResultBroadcast(messages, callbackTag);
                }
            }
        }, callbackTag);
        requestQueue.g().add(request);
    }

    /**
     * 请求数据并解析为单条留言
     *
     * @param userId      请求路径中的id
     * @param callbackTag 接受结果信息的callback标识符
     */
    public static void loadUserFriends(long userId, final String callbackTag) {
        // Unlike the other loaders, no count parameter is added here.
        String userPosts_url = String.format(ApiUrls.userFriendsUrl, userId + "");
        userPosts_url += "access_token=" + OAuthClient.getInstance().getAccessToken();
        FormEncodedRequest request = new FormEncodedRequest(userPosts_url,
                null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jObject) {
                Logger2.debug(logTag2, "请求结果:" + jObject.toString());
                // ONE_DATA_V2 keeps the "data" object; if it was never stored, getDataObject
                // returns null and that null is passed straight into SNSMessage.
                ApiResponse apiResponse = new ApiResponse(jObject,
                        "data", ApiResponse.ONE_DATA_V2,
                        "callback " + callbackTag + " return error ", false);
                SNSMessage snsMessage = new SNSMessage(apiResponse.getDataObject());
                sendResultBroadcast(snsMessage, callbackTag);
            }
        }, callbackTag);
        requestQueue.g().add(request);
    }

    /**
     * 删除个人留言
     *
     * @param statusId
     * @param callbackTag 接受结果信息的callback
     */
    public static void deleteStatus(final String statusId, final String callbackTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = newParamList();
                // The server is reached by POST, with the DELETE method named in the _method
                // field.
                nvps.add(new BasicNameValuePair("_method", "DELETE"));
                String url = String.format(ApiUrls.deleteStatusUrl, statusId + "");
                JSONObject jsonObject = postFormWithToken(url, nvps);

                ApiResponse apiResponse = new ApiResponse(jsonObject,
                        "data", ApiResponse.ARRAY_ONLY,
                        "callback " + callbackTag + " return error ", false);
                // itemId is set only for 200 or 204, so a receiver can tell which status was
                // removed just when the delete worked; the ARRAY_ONLY parse of "data" can fail and
                // change errorMessage without touching this statusCode.
                if (apiResponse.statusCode == 200 || apiResponse.statusCode == 204) {
                    apiResponse.itemId = String.valueOf(statusId);
                }
                sendResultBroadcast(apiResponse, callbackTag);
            }
        }).start();
    }

    /**
     * like a status message
     *
     * @param snsMessage
     * @param callbackTag 接受结果信息的callback
     */
    public static void likeMessage(final SNSMessage snsMessage, final String callbackTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = newParamList();
                // Runs on the worker thread before the request is sent, so the local message is
                // changed whatever the server answers.
                snsMessage.resetStatus();
                // A PUT with an empty parameter list; the message id is formatted into likeUrl.
                JSONObject jsonObject = putForm(String.format(ApiUrls.likeUrl,
                        snsMessage.messageId), nvps);
                ApiResponse apiResponse = new ApiResponse(jsonObject,
                        (String) null, ApiResponse.ONE_DATA,
                        "callback " + callbackTag + " return error ", false);
                // Unlike deleteStatus, itemId is set whatever the outcome, so the receiver can
                // match any reply to its message.
                apiResponse.itemId = snsMessage.messageId + "";
                sendResultBroadcast(apiResponse, callbackTag);
            }
        }).start();
    }

    public static void unlikeMessage(final SNSMessage snsMessage, final String callbackTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = newParamList();
                // Same flow as likeMessage but without resetStatus before the request.
                JSONObject jsonObject = putForm(String.format(ApiUrls.unlikeUrl,
                        snsMessage.messageId), nvps);
                ApiResponse apiResponse = new ApiResponse(jsonObject,
                        (String) null, ApiResponse.ONE_DATA,
                        "callback " + callbackTag + " return error ", false);
                apiResponse.itemId = snsMessage.messageId + "";
                sendResultBroadcast(apiResponse, callbackTag);
            }
        }).start();
    }

    public static void fetchMessage(final SNSMessage snsMessage, final String callbackTag) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<NameValuePair> nvps = newParamList();
                // Also sent with putForm; the message id fills fetchMessageUrl.
                JSONObject jsonObject = putForm(String.format(ApiUrls.fetchMessageUrl,
                        snsMessage.messageId), nvps);
                ApiResponse apiResponse = new ApiResponse(jsonObject,
                        (String) null, ApiResponse.ONE_DATA,
                        "callback " + callbackTag + " return error ", false);
                apiResponse.itemId = snsMessage.messageId + "";
                sendResultBroadcast(apiResponse, callbackTag);
            }
        }).start();
    }

    public static void uploadPhoto(final Bitmap camerapic,
                                   final long messageId,
                                   final String callbackTag,
                                   final boolean updateDb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // With a null bitmap the form is still posted, just without a photo part.
                MultipartEntityBuilder builder = newMultipartBuilder();

                if (camerapic != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // Encoded as JPEG at quality 90 in memory, then sent under field "photo" with
                    // the file name "upload.jpg".
                    camerapic.compress(Bitmap.CompressFormat.JPEG, 90, baos);
                    byte[] photo = baos.toByteArray();
                    builder.addPart("photo", new ByteArrayBody(photo, "upload.jpg"));
                }
                JSONObject jsonObject = postMultipart(ApiUrls.uploadPhotoUrl, builder);
                ApiResponse response = new ApiResponse(jsonObject,
                        "data", ApiResponse.ONE_DATA_V2,
                        "callback " + callbackTag + " return error ", false);

                // Only statusCode 200 counts as success; any other value, including -1 when the
                // reply carried no status field, goes to the failure branch.
                if (response.statusCode == 200) {
                    Logger2.info(logTag2, "upload image completed.");

                    Photo photo = new Photo(response.getDataObject());
                    // Tags the photo with the chat message id so the receiver can tell which
                    // message's upload finished.
                    photo.itemId = String.valueOf(messageId);

                    // When asked, the stored chat message's media is updated before the broadcast,
                    // so a receiver that reads the database sees the new photo.
                    if (updateDb) {
                        ChatRoomDao dao =
                                ChatRoomDao.getInstance(TBApplication.appContext);
                        dao.updateMessageMedia(messageId, photo);

                        ChatConnectionPool.getInstance();
                        ChatConnectionPool.getDataObject();
                    }

                    sendResultBroadcast(photo, callbackTag);
                } else {
                    Logger2.info(logTag2, "upload image failed.");

                    // On failure the receiver gets the ApiResponse itself, tagged with the message
                    // id, instead of a Photo.
                    response.itemId = String.valueOf(messageId);
                    sendResultBroadcast(response, callbackTag);
                }
            }
        });
        thread.start();
    }


}
