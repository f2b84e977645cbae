/*
 * Builds Volley JSON requests whose body is sent as an application/x-www-form-urlencoded string
 * built from a parameter map, and whose headers carry the OAuth access token. Each constructor
 * installs an error listener that logs the failure. The constructor that takes an action string
 * also broadcasts an ApiResponse under that action, so a receiver can react to the failure. The
 * JSON body handed to the superclass is always null, and the bytes actually sent come from
 * getBody.
 */
package com.alvobex.network.image;

import android.content.Intent;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public final class FormEncodedRequest extends JsonObjectRequest {
	
	static String TAG = "VolleyRequest";
	private Map<String, String> formParams;
	
  public FormEncodedRequest(int method, String url, String requestBody, final Map<String, String> formParams, Response.Listener<JSONObject> listener) {

    super(method, url, (String) null, listener, new Response.ErrorListener() {
      @Override
      public final void onErrorResponse(VolleyError error) {
        Logger2.error(TAG, "網路請求:" + error.toString());
      }
    });
    // The timeout starts at 30 seconds with 3 retries and a backoff multiplier of 1.0, so Volley
    // doubles the timeout on each retry: 30, 60, 120 and 240 seconds.
    setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0F));
    this.formParams = formParams;
  }
  
  /**
   * This constructor is always a GET and sets no form parameters, so getBody yields an empty body.
   */
  public FormEncodedRequest(String url, String requestBody, Response.Listener<JSONObject> listener) {

    super(Method.GET, url, (String) null, listener, new Response.ErrorListener() {
      @Override
      public final void onErrorResponse(VolleyError error) {
        Logger2.error(TAG, "網路請求:" + error.toString());
      }
    });
    setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0F));
  }

  public FormEncodedRequest(String url, String requestBody, Response.Listener<JSONObject> listener, final String action) {

    super(Method.GET, url, (String) null, listener, new Response.ErrorListener() {
      @Override
      public final void onErrorResponse(VolleyError error) {
        Logger2.error(TAG, "網路請求:" + error.toString());
        
        ApiResponse apiResponse = null;
        // With no network response the request never got an HTTP status, as after a timeout, so -1
        // is reported instead of a status code.
        if (error.networkResponse == null) {
          apiResponse = new ApiResponse(-1);
        } else {
          apiResponse = new ApiResponse(error.networkResponse.statusCode);
        }
        broadcastResult(apiResponse, action);
      }
    });
    setRetryPolicy(new DefaultRetryPolicy(30 * 1000, 3, 1.0F));
  }


  @Override
  public final byte[] getBody() {
    Log.d(TAG, "getBody");
    try {
    	// Pairs are joined with & in the map's key iteration order, and each key and value is
    	// URL-encoded as UTF-8. For example, {name: "a b", id: "7"} gives name=a+b&id=7 when
    	// iterated in that order. A null map gives an empty body.
    	String encodedParams = "";
    	if (formParams != null) {
	      for (String key : formParams.keySet()) {
	      	String value = formParams.get(key);
	      	if (encodedParams.length() > 0) 
	      		encodedParams += "&";
	      	
		      encodedParams += URLEncoder.encode(key, "UTF-8");
		      encodedParams += '=';
		      encodedParams += URLEncoder.encode(value, "UTF-8");
	      }
    	}
      Log.d(TAG, "form data " + encodedParams);
      return encodedParams.getBytes("UTF-8");
    } catch (UnsupportedEncodingException uee) {
      return super.getBody();
    }
  }

  @Override
  public final String getBodyContentType() {
      return "application/x-www-form-urlencoded";
  }

  @Override
  public final Map<String, String> getHeaders() throws AuthFailureError {
      Map<String, String> headers = new HashMap<String, String>();
      // Returns a new map that holds only the Authorization header, whose value is the raw access
      // token from ensureToken with no scheme prefix.
      String token = OAuthClient.getInstance().ensureToken().accessToken;
      headers.put("Authorization", token);
      return headers;
  }
  
  
  /**
   * Sends the result through the application context with the ApiResponse under the extra key
   * TBNetConnectionResult, so receivers of the action must read that key.
   */
  protected static void broadcastResult(ApiResponse apiResponse, String action) {
    Intent intent = new Intent();
    intent.setAction(action);
    intent.putExtra("TBNetConnectionResult", apiResponse);
    TBApplication.appContext.sendBroadcast(intent);
  }
  
}
