/*
 * JsonRequest subclass used by AccountApi and PortfolioApi. Each request sends an Authorization
 * header from OAuthClient, decodes the body as UTF-8 JSON and passes the outcome to a shared
 * observer list. A parsed object is wrapped in ApiResponse and given to each listener's onResult
 * with the request ID. A Volley error, including a parse failure, is logged and reported to each
 * listener as onRetry with that ID. Both constructors set the same retry policy.
 */
package com.app.network;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

import com.alvobex.trade.listener.ResultListener;
import com.app.trading.api.ApiResponse;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class VolleyRequest extends JsonRequest {
    static String tag = "VolleyRequest";
    /**
     * Holds the map passed to the second constructor, and stays null for requests built with the
     * first.
     */
    private Map<String, String> params2;

    public VolleyRequest(int method, String url, final int requestID, final ArrayList<ResultListener> observers) {
        super(method, url, new Response.Listener<JSONObject>() {

            @Override
            public final void onResponse(JSONObject jsonObject) {
                final ApiResponse apiResponse = new ApiResponse(jsonObject);
                // The list is read when the response arrives, not when the request was built, so
                // it reflects the registrations at that moment.
                for (int i = 0; i < observers.size(); i++) {
                    observers.get(i).onResult(requestID, apiResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                Logger2.warn(tag, "请求错误:" + error.toString());
                for (int i = 0; i < observers.size(); i++) {
                    observers.get(i).onRetry(requestID);
                }
            }
        }, null);
        // With a 10000 ms initial timeout, 3 retries and multiplier 1.0, Volley doubles the
        // timeout after each retried failure such as a timeout, so attempts wait 10, 20, 40 and 80
        // seconds before onErrorResponse fires.
        setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
    }

    public VolleyRequest(int method, String url, Map<String, String> params,
                         final int requestID, final ArrayList<ResultListener> observers) {
        super(Request.Method.POST, url, new Response.Listener<JSONObject>() {

            @Override
            public final void onResponse(JSONObject jsonObject) {
                final ApiResponse apiResponse = new ApiResponse(jsonObject);
                for (int i = 0; i < observers.size(); i++) {
                    observers.get(i).onResult(requestID, apiResponse);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                Logger2.warn(tag, "请求错误:" + error.toString());
                for (int i = 0; i < observers.size(); i++) {
                    observers.get(i).onRetry(requestID);
                }
            }
        }, params);
        setRetryPolicy(new DefaultRetryPolicy(10000, 3, 1.0f));
        this.params2 = params;
    }

    @Override
    protected final Map<String, String> getParams() throws AuthFailureError {
        // Volley builds the POST body from this map, and a null map leaves the body empty.
        return params2;
    }


    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        // The header value is the bare access token with no scheme prefix, and ensureToken runs
        // each time Volley asks for headers.
        headers.put("Authorization", OAuthClient.getInstance().ensureToken().accessToken);
        return headers;
    }


    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString =
                    new String(response.data, "UTF-8");
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
    }
}
