package com.app.network;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.util.Logger2;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

import java.util.List;

/**
 * Blocking calls to the broker server (off the main thread), with the bare access token as the
 * Authorization header.
 */
public class BaseApi {
    static String baseLogTag = "BaseApi";

    /**
     * Posts the values form-encoded and returns the JSON reply, or null when the call fails.
     */
    public static JSONObject postForm(String url, List<NameValuePair> formValues) {
        HttpPost request = new HttpPost(url);
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            request.setHeader("Authorization", OAuthClient.getInstance().ensureToken().accessToken);
            request.setEntity(new UrlEncodedFormEntity(formValues, "UTF-8"));
            HttpResponse response = client.execute(request);
            String body = EntityUtils.toString(response.getEntity(), "UTF-8");
            return new JSONObject(body);
        } catch (Exception e) {
            Logger2.log(baseLogTag, "POST " + url + " failed: " + e);
            return null;
        } finally {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }
}
