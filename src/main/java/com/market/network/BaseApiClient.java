package com.market.network;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.util.Logger2;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Blocking HTTP calls to the market server, for use off the main thread. Each request carries the
 * bare access token as its Authorization header. A failed call (no answer, an HTTP error status or
 * a body that is not JSON where JSON is expected) gives null.
 */
public class BaseApiClient {
    static String clientLogTag = "BaseApiClient";

    /**
     * The body of a GET, or null.
     */
    public static String fetch(String url) {
        return execute(new HttpGet(url));
    }

    public static String get(String url) {
        return fetch(url);
    }

    public static JSONObject post(String url, StringEntity body) {
        HttpPost request = new HttpPost(url);
        if (body != null)
            request.setEntity(body);
        return toJson(execute(request));
    }

    public static JSONObject delete(String url) {
        return toJson(execute(new HttpDelete(url)));
    }

    private static String execute(HttpUriRequest request) {
        request.setHeader("Authorization", OAuthClient.getInstance().ensureToken().accessToken);
        CloseableHttpClient client = HttpClients.createDefault();
        try {
            HttpResponse response = client.execute(request);
            String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
            if (response.getStatusLine().getStatusCode() >= 300) {
                Logger2.log(clientLogTag, request.getMethod() + " " + request.getURI() + " -> " + response.getStatusLine());
                return null;
            }
            return body;
        } catch (Exception e) {
            Logger2.log(clientLogTag, request.getMethod() + " " + request.getURI() + " failed: " + e);
            return null;
        } finally {
            try {
                client.close();
            } catch (Exception ignored) {
            }
        }
    }

    private static JSONObject toJson(String body) {
        if (body == null)
            return null;
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
