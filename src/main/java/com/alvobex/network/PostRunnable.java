/*
 * Worker for AsyncApi's single- and two-id POST calls. It posts an empty form with the token to
 * the formatted URL. It then broadcasts the ApiResponse with itemId set to the second id if one
 * was given, otherwise the first.
 */
package com.alvobex.network;

import android.text.TextUtils;

import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

final class PostRunnable implements Runnable
{
private String optionalId;
private String callbackName;
private String resourceId;
private String urlFormat;

PostRunnable(String optionalId, String urlFormat, String resourceId, String callbackName)
{
  this.optionalId = optionalId;
  this.urlFormat = urlFormat;
  this.resourceId = resourceId;
  this.callbackName = callbackName;
}

@Override
public final void run()
{
  // The parameter list stays empty; the ids travel only in the URL.
  List<NameValuePair> paramList = HttpConnection.newParamList();
  JSONObject respobse;
  // An empty or null optionalId means the format is filled with resourceId alone.
  if (TextUtils.isEmpty(this.optionalId)) {
      respobse = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId), paramList);
  }else{
      respobse = HttpConnection.postFormWithToken(String.format(this.urlFormat, this.resourceId, this.optionalId), paramList);
  }
  ApiResponse response = new ApiResponse(respobse, null, 1, "callback " + this.callbackName + " return error ", false);
  // Callers match the broadcast to the item they acted on through itemId. For example, resourceId
  // "5" with no optionalId reports "5".
  if (TextUtils.isEmpty(this.optionalId)){
      response.itemId = this.resourceId;
  }else{
      response.itemId = this.optionalId;
  }
  HttpConnection.sendResultBroadcast(response, this.callbackName);
}
}
