/*
 * Volley string request for the Guru API that keeps the caller's HTTP method and adds the current
 * OAuth access token as the Authorization header each time headers are built. Failures are only
 * logged, so the success listener is the caller's only callback.
 */
package com.market.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.util.Logger2;

import java.util.HashMap;
import java.util.Map;

public final class GuruStringRequest extends StringRequest {

    static String stringRequestLogTag = "VolleyRequest";

    public GuruStringRequest(int method, String url, Response.Listener<String> listener) {
        super(method, url, listener, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                Logger2.log(stringRequestLogTag, "?求??:" + error.toString());
            }
        });
        // The first attempt times out after 10000 ms, and a multiplier of 1.0 doubles the timeout
        // on each retry.
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(10000, 2500, 1.0f);
        setRetryPolicy(retryPolicy);
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        // Unlike GuruJsonRequest, no Content-Type is added here. The value is the raw token from
        // ensureToken.
        headers.put("Authorization", OAuthClient.getInstance().ensureToken().accessToken);
        return headers;
    }
}
