/*
 * Uploads a circle's name, description and optional icon and cover images as one multipart POST.
 * It then broadcasts a Circle built from the returned data object together with the original
 * circle id. When no data object comes back, the ApiResponse is broadcast instead.
 */
package com.alvobex.network;

import android.graphics.Bitmap;

import com.alvobex.model.Circle;
import com.alvobex.util.ApiUrls;

import java.io.ByteArrayOutputStream;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.json.JSONObject;

final class UploadCircleRunnable implements Runnable {
    private Bitmap iconBitmap;
    private Bitmap coverBitmap;
    private Circle topic;
    private String callbackName;

    UploadCircleRunnable(Circle circle, Bitmap photo, Bitmap cover, String callback) {
        this.topic = circle;
        this.iconBitmap = photo;
        this.coverBitmap = cover;
        this.callbackName = callback;
    }

    @Override
    public final void run() {
        MultipartEntityBuilder multipartBuilder = HttpConnection.newMultipartBuilder();
        // Text parts are sent as UTF-8 plain text so that non-ASCII names and descriptions keep
        // their characters.
        ContentType contentType = ContentType.create("text/plain", "UTF-8");
        multipartBuilder.addTextBody("name", this.topic.name, contentType);
        multipartBuilder.addTextBody("desc", this.topic.desc, contentType);
        byte[] data;
        // Each non-null bitmap is compressed to JPEG at quality 90 in memory; a null bitmap leaves
        // its part out of the request.
        if (this.iconBitmap != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            this.iconBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);
            data = bs.toByteArray();
            // Both image parts use the file name "upload.jpg" and differ only by their part names,
            // "icon" and "cover".
            multipartBuilder.addPart("icon", new ByteArrayBody(data, "upload.jpg"));
        }

        if (this.coverBitmap != null) {
            ByteArrayOutputStream bs = new ByteArrayOutputStream();
            this.coverBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bs);
            data = bs.toByteArray();
            multipartBuilder.addPart("cover", new ByteArrayBody(data, "upload.jpg"));
        }

        // The circle's numeric id is boxed with Long.valueOf and formatted into the URL.
        JSONObject rawResponseObj = HttpConnection.postMultipart(String.format(ApiUrls.W, Long.valueOf(this.topic.id)), multipartBuilder);
        ApiResponse reponse = new ApiResponse(rawResponseObj, "data", 2,
                "callback " + this.callbackName + " return error ", false);
        JSONObject dataObj = reponse.getDataObject();
        if (dataObj == null) {
            HttpConnection.sendResultBroadcast(reponse, this.callbackName);
        } else {
            // The id passed here is the one the request was sent with, not one read from the
            // reply.
            Circle circle = new Circle(dataObj, this.topic.id);
            HttpConnection.sendResultBroadcast(circle, this.callbackName);
        }
    }
}
