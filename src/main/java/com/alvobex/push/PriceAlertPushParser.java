/*
 * Shows a price alert notification for PriceAlert pushes by looking up the instrument named by ID
 * in MarketDataManager and passing its TriggerEdge price. It returns true in all cases.
 */
package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.stock.marketdata.MarketDataManager;
import com.market.portfolio.Instrument;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class PriceAlertPushParser extends PushParser {

  public PriceAlertPushParser(Context context) {
    super(context);
  }

  @Override
  public final boolean parse(JSONObject json) {
    Log.d("PriceAlertPushParser", "parse push");

    if (!super.parse(json))
      return true;

    String noticeType = getNoticeType(json);
    if ("PriceAlert".equals(noticeType)) {
        // 剖析
        try {
          // getInstance is called before the static findQuote lookup, and its result is not kept.
          MarketDataManager.getInstance(TBApplication.appContext);
          String instrumentId = json.getString("ID");
          Instrument instrument = MarketDataManager.findQuote(instrumentId);
          // An ID with no known quote, or a missing key, ends silently with no notification.
          if (instrument != null) {
            double price = json.getDouble("TriggerEdge");
            NotifyUtils.notifyPriceAlert(instrument, price);
          }
        } catch (JSONException e) {
        }
    }

    return true;
  }
}
