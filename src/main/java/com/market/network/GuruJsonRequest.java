/*
 * Volley JSON request for the Guru API that attaches an OAuth access token to each call and only
 * logs failures, never reporting them to the caller. The constructor fixes the retry policy.
 * Volley calls getHeaders later, when it sends the request, so the token is fetched at send time
 * rather than at construction.
 */
package com.market.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.util.Logger2;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class GuruJsonRequest extends JsonObjectRequest {

    static String jsonRequestLogTag = "VolleyRequest";

    public GuruJsonRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener) {
        // The error listener only logs, so on a failure the success listener is never called and
        // the caller gets no callback at all.
        super(Request.Method.GET, url, (String) null, listener, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                Logger2.log(jsonRequestLogTag, "?求??:" + error.toString());
            }
        });
        // The first try times out after 2500 ms, with up to 3 retries and a backoff multiplier of
        // 1. Volley adds timeout × multiplier after each try, so the four attempts wait 2500,
        // 5000, 10000 and 20000 ms.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 3, 1);
        setRetryPolicy(retryPolicy);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // The header value is the raw access token with no scheme prefix. ensureToken runs on
        // Volley's network thread each time headers are built.
        headers.put("Authorization", OAuthClient.getInstance().ensureToken().accessToken);
        headers.put("Content-Type", "application/json; charset=utf-8");
        return headers;
    }
}
