/*
 * Builds a serializable position record from a JSON string, copying exchange, symbol, account
 * position, average price, market price and topic into public fields. If parsing or a getter
 * throws, the exception is caught and printed, and fields from that point on stay unset. Currency
 * is assigned only after every read has succeeded, so it is also null on failure. The no-argument
 * constructor instead builds a placeholder that sets only a fixed symbol.
 */
package com.app.trading;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class Contract
  implements Serializable
{
  public String accountPosition;
  /**
   * Neither constructor assigns avgCost or pnl, so they stay 0.0 unless a caller sets them.
   */
  public double avgCost = 0.0D;
  public String avgPrice;
  public String currency;
  public String exchange;
  public String marketPrice;
  public double pnl = 0.0D;
  public String symbol;
  public String topic;
  
  public Contract(String json)
  {
    try
    {
      JSONObject object = new JSONObject(json);
      if (object.has("comboLegs")) {
        object.getString("comboLegs");
      }
      if (object.has("ComboLegsDescription")) {
        object.getString("ComboLegsDescription");
      }
      if (object.has("ConId")) {
        object.getString("ConId");
      }
      if (object.has("Currency")) {
        object.getString("Currency");
      }
      if (object.has("Exchange")) {
        this.exchange = object.getString("Exchange");
      }
      if (object.has("Expiry")) {
        object.getString("Expiry");
      }
      if (object.has("IncludeExpired")) {
        object.getString("IncludeExpired");
      }
      if (object.has("LocalSymbol")) {
        object.getString("LocalSymbol");
      }
      if (object.has("Multiplier")) {
        object.getString("Multiplier");
      }
      if (object.has("PrimaryExch")) {
        object.getString("PrimaryExch");
      }
      if (object.has("Right")) {
        object.getString("Right");
      }
      if (object.has("SecId")) {
        object.getString("SecId");
      }
      if (object.has("Strike")) {
        object.getString("Strike");
      }
      if (object.has("Symbol")) {
        this.symbol = object.getString("Symbol");
      }
      if (object.has("TradingClass")) {
        object.getString("TradingClass");
      }
      if (object.has("UnderComp")) {
        object.getString("UnderComp");
      }
      // Kept as text; OrderRequest parses it with Integer.valueOf, so a non-integer value here
      // makes that constructor throw NumberFormatException.
      if (object.has("AccountPosition")) {
        this.accountPosition = object.getString("AccountPosition");
      }
      if (object.has("AvgPrice")) {
        this.avgPrice = object.getString("AvgPrice");
      }
      if (object.has("MarketValue")) {
        object.getString("MarketValue");
      }
      if (object.has("MarketPrice")) {
        this.marketPrice = object.getString("MarketPrice");
      }
      if (object.has("UnSettlePosition")) {
        object.getString("UnSettlePosition");
      }
      if (object.has("UnrealizedPL")) {
        object.getString("UnrealizedPL");
      }
      if (object.has("RealizedPL")) {
        object.getString("RealizedPL");
      }
      if (object.has("LiquidateLast")) {
        object.getString("LiquidateLast");
      }
      if (object.has("IBAccount")) {
        object.getString("IBAccount");
      }
      // optString falls back to a default instead of throwing when Topic is missing, so this line
      // cannot abort the parse.
      this.topic = object.optString("Topic");
      
      // Currency is fixed here regardless of the JSON, so the Currency key read above never
      // reaches this field.
      this.currency = "US";
      
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  /**
   * Placeholder whose only set field is symbol; every other string field stays null.
   */
  public Contract()
  {
    this.symbol = "dummy symbol";
  }
}
