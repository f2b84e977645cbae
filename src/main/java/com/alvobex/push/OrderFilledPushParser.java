/*
 * Turns OpenOrderFilled pushes into an order status notification with the filled quantity, then
 * sends a bare broadcast with action 251. It returns true in all cases, so later parsers still
 * run.
 */
package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.alvobex.network.ApiResponse;
import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderFilledPushParser extends PushParser {

  public OrderFilledPushParser(Context context) {
    super(context);
  }

  @Override
  public final boolean parse(JSONObject json) {
    Log.d("OrderFilledPushParser", "parse push " + json);

    if (!super.parse(json))
      return true;

    String noticeType = getNoticeType(json);
    if ("OpenOrderFilled".equals(noticeType)) {
      // 剖析
      try {
        // O is optional and becomes an empty string when absent. The other keys are required, and
        // a missing one throws before the notification, so neither the notification nor the
        // broadcast happens.
        String orderId = json.optString("O");
        String isBuy = json.getString("OS");
        String price = json.getString("P");
        String totalQty = json.getString("TQ");
        String filledQty = json.getString("FQ");
        String symbol = json.getString("S");
        String action = json.getString("A");
        long date = json.getLong("T");
        
        // A is lowercased before the comparison, so "BUY" or "buy" gives true and anything else
        // gives false.
        NotifyUtils.notifyOrderStatus(orderId, "buy".equals(action.toLowerCase()), isBuy, symbol, price, filledQty);
        

          // 回傳結果
          ApiResponse apiResponse = new ApiResponse();
          sendBroadcastAction("251");
      } catch (JSONException | NumberFormatException e) {
        e.printStackTrace();
      }
    }

    return true;
  }
}
