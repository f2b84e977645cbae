/*
 * Turns OpenOrder pushes into an order status notification with a filled quantity of "0", then
 * sends a bare broadcast with action 250. It returns true in all cases, so later parsers still
 * run.
 */
package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderPushParser extends PushParser {

  public OrderPushParser(Context context) {
    super(context);
  }

  @Override
  public final boolean parse(JSONObject json) {
    Log.d("OrderPushParser", "parse push " + json);

    if (!super.parse(json))
      return true;

    String noticeType = getNoticeType(json);
    if ("OpenOrder".equals(noticeType)) {
      // 剖析
      try {
    	String orderId = json.optString("O");
        // Each getString or getLong key is required; if any is missing, a JSONException skips both
        // the notification and the broadcast.
        String isBuy = json.getString("OS");
        String price = json.getString("P");
        String totalQty = json.getString("TQ");
        String symbol = json.getString("S");
        String action = json.getString("A");
        long date = json.getLong("T");

        // Because A is lowercased, "Buy" and "buy" both yield true.
        NotifyUtils.notifyOrderStatus(orderId, "buy".equals(action.toLowerCase()), isBuy, symbol, price, "0");
        
        
        // 回傳結果
        
        ApiResponse apiResponse = new ApiResponse();
        sendBroadcastAction("250");
      } catch (JSONException | NumberFormatException e) {
        e.printStackTrace();
      }
    }

    return true;
  }
}
