package com.alvobex.oauth;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.c;

import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Signs in at the REST server's token address (ApiUrls.loginUrl) and keeps the session's tokens in
 * the preferences: the access token through c, the refresh token under "reflesh_token", and when
 * each ends. ensureToken refreshes an access token that has run out with the refresh token.
 */
public final class OAuthClient {
    private static final String LOG_TAG = "OAuthClient";
    private static final String KEY_REFRESH_TOKEN = "reflesh_token";
    private static final String KEY_TOKEN_EXPIRY = "token_expiry";
    private static final long DEFAULT_EXPIRES_IN = 3600L;
    private static final long SESSION_MILLIS = 30L * 24 * 3600 * 1000;
    private static final int TIMEOUT_MILLIS = 30000;

    private static OAuthClient instance;

    private OAuthClient() {
    }

    public static synchronized OAuthClient getInstance() {
        if (instance == null) {
            instance = new OAuthClient();
        }
        return instance;
    }

    private static Context context() {
        return TBApplication.appContext;
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(context());
    }

    /** Signs in with e-mail and password; on success the tokens are stored and a session starts. */
    public OAuthResult login(String email, String password) {
        OAuthResult result = requestToken("grant_type=password&email=" + encode(email)
                + "&password=" + encode(password));
        if (result.accessToken != null) {
            c.g(context(), System.currentTimeMillis() + SESSION_MILLIS);
        }
        return result;
    }

    /**
     * A token object whose accessToken is valid, refreshed first when it has run out; null when
     * nobody is signed in. When the refresh fails the stored token is given, and the server's
     * answer to it (401) leads back to the login.
     */
    public synchronized OAuthResult ensureToken() {
        String token = c.f(context());
        if (token == null) {
            return null;
        }
        if (System.currentTimeMillis() < prefs().getLong(KEY_TOKEN_EXPIRY, 0L)) {
            return new OAuthResult(200, 200, null, token);
        }
        String refreshToken = prefs().getString(KEY_REFRESH_TOKEN, null);
        if (refreshToken != null) {
            OAuthResult refreshed = requestToken("grant_type=refresh_token&refresh_token=" + encode(refreshToken));
            if (refreshed.accessToken != null) {
                return refreshed;
            }
            Logger2.warn(LOG_TAG, "token refresh failed: " + refreshed.httpCode + " " + refreshed.errorMessage);
        }
        return new OAuthResult(200, 200, null, token);
    }

    /** The stored access token, or null when nobody is signed in. */
    public static String getAccessToken() {
        return c.f(context());
    }

    /** Ends the session: the stored tokens are forgotten. */
    public static void logout() {
        c.i(context());
    }

    /** The language tag of an app language id: 2 simplified and 3 traditional Chinese, else English. */
    public static String getLocaleTag(int langId) {
        switch (langId) {
            case 2:
                return "zh-CN";
            case 3:
                return "zh-TW";
            default:
                return "en-US";
        }
    }

    /**
     * POSTs the form to the token address. An answer with access_token is stored; otherwise the
     * server's statusCode or errCode (1000 for an OAuth "error") and its message are returned.
     */
    private static OAuthResult requestToken(String form) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiUrls.loginUrl).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(form.getBytes("UTF-8"));
            out.close();
            int httpCode = connection.getResponseCode();
            InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            String body = in == null ? "" : read(in);
            JSONObject json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
            if (json.has("access_token")) {
                String accessToken = json.getString("access_token");
                c.g(context(), accessToken);
                prefs().edit()
                        .putString(KEY_REFRESH_TOKEN, json.optString("refresh_token",
                                form.startsWith("grant_type=refresh_token")
                                        ? prefs().getString(KEY_REFRESH_TOKEN, null) : null))
                        .putLong(KEY_TOKEN_EXPIRY, System.currentTimeMillis()
                                + json.optLong("expires_in", DEFAULT_EXPIRES_IN) * 1000L)
                        .commit();
                return new OAuthResult(httpCode, 200, null, accessToken);
            }
            int errorCode = json.has("statusCode") ? json.getInt("statusCode")
                    : json.has("errCode") ? json.getInt("errCode")
                    : json.has("error") ? 1000 : httpCode;
            String message = json.has("errorMessage") ? json.getString("errorMessage")
                    : json.optString("error_description", json.optString("error", null));
            return new OAuthResult(httpCode, errorCode, message, null);
        } catch (IOException | JSONException e) {
            Logger2.error(LOG_TAG, "token request failed: " + e);
            return new OAuthResult(1000, 1000, e.getMessage(), null);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toString("UTF-8");
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (IOException e) {
            return "";
        }
    }
}
