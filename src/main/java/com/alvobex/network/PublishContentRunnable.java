/*
 * Publishes a text post with optional attached photo ids to the URL from ApiUrls.w filled with
 * urlId. It broadcasts the ApiResponse under the callback name without setting an item id.
 */
package com.alvobex.network;

import com.alvobex.util.ApiUrls;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

final class PublishContentRunnable implements Runnable {
    private long[] photoIds;
    private String content;
    private String callbackName;
    private String urlId;

    PublishContentRunnable(String content, long[] photos, String urlId, String callback) {
        this.content = content;
        this.photoIds = photos;
        this.urlId = urlId;
        this.callbackName = callback;
    }

    @Override
    public final void run() {
        List postList = HttpConnection.newParamList();
        postList.add(new BasicNameValuePair("content", this.content));
        int i;
        // A null array sends only the content field.
        if (this.photoIds != null) {
            for (i = 0; i < this.photoIds.length; ++i) {
                // Photo ids become indexed form fields; for example, photos {11, 12} add
                // photos[0]=11 and photos[1]=12 after content.
                postList.add(new BasicNameValuePair("photos[" + i + "]", "" + this.photoIds[i]));
            }
        }
        JSONObject rawResponseObject = HttpConnection.postFormWithToken(String.format(ApiUrls.w, this.urlId), postList);
        ApiResponse response = new ApiResponse(rawResponseObject, null, 1, "callback " + this.callbackName + " return error ", false);
        HttpConnection.sendResultBroadcast(response, this.callbackName);
    }
}
