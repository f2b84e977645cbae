/*
 * Parses an order-status JSON string into public fields and accepts each key in both lower-camel
 * and upper-camel spelling. The lowercase key is checked first, so when both spellings are present
 * the capitalized value wins. If parsing or a typed getter throws a JSONException, it is caught
 * and printed, and later fields keep null or zero. Currency is set only after every read succeeds.
 * The no-argument constructor leaves all fields at their defaults.
 */
package com.app.trading;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public final class OrderUpdate
  implements Serializable
{
  public String currency;
  public String direction;
  public String exchange;
  public int filled;
  public double limitPrice;
  public int orderId;
  public String orderType;
  public String orderStatus;
  public int remaining;
  public String status;
  public String symbol;
  public String tif;
  
  /**
   * Leaves every field at null or zero for callers that fill it in by hand.
   */
  public OrderUpdate() {}
  
  public OrderUpdate(String json)
  {
    try
    {
      JSONObject object = new JSONObject(json);
      if (object.has("ibAccount")) {
        object.getString("ibAccount");
      }
      if (object.has("IBAccount")) {
        object.getString("IBAccount");
      }
      if (object.has("symbol")) {
        this.symbol = object.getString("symbol");
      }
      // Example: given symbol "a" and Symbol "b", symbol ends up "b" because this check runs
      // second.
      if (object.has("Symbol")) {
        this.symbol = object.getString("Symbol");
      }
      if (object.has("selType")) {
        object.getString("selType");
      }
      if (object.has("SelType")) {
        object.getString("SelType");
      }
      if (object.has("lmtPrice")) {
        this.limitPrice = object.getDouble("lmtPrice");
      }
      if (object.has("LmtPrice")) {
        this.limitPrice = object.getDouble("LmtPrice");
      }
      if (object.has("orderType")) {
        this.orderType = object.getString("orderType");
      }
      if (object.has("OrderType")) {
        this.orderType = object.getString("OrderType");
      }
      if (object.has("tif")) {
        this.tif = object.getString("tif");
      }
      if (object.has("Tif")) {
        this.tif = object.getString("Tif");
      }
      if (object.has("exchange")) {
        this.exchange = object.getString("exchange");
      }
      if (object.has("Exchange")) {
        this.exchange = object.getString("Exchange");
      }
      if (object.has("direction")) {
        this.direction = object.getString("direction");
      }
      if (object.has("Direction")) {
        this.direction = object.getString("Direction");
      }
      if (object.has("remaining")) {
        this.remaining = object.getInt("remaining");
      }
      if (object.has("Remaining")) {
        this.remaining = object.getInt("Remaining");
      }
      // Parses the text with Integer.valueOf; text such as "2.5" throws NumberFormatException,
      // which the JSONException catch does not handle, so the constructor itself fails.
      if (object.has("filled")) {
        this.filled = Integer.valueOf(object.getString("filled")).intValue();
      }
      if (object.has("Filled")) {
        this.filled = Integer.valueOf(object.getString("Filled")).intValue();
      }
      if (object.has("avgFillPrice")) {
        object.getDouble("avgFillPrice");
      }
      if (object.has("AvgFillPrice")) {
        object.getDouble("AvgFillPrice");
      }
      if (object.has("lastFillPrice")) {
        object.getDouble("lastFillPrice");
      }
      if (object.has("LastFillPrice")) {
        object.getDouble("LastFillPrice");
      }
      if (object.has("permId")) {
        object.getLong("permId");
      }
      if (object.has("PermId")) {
        object.getLong("PermId");
      }
      if (object.has("ParentId")) {
        object.getInt("ParentId");
      }
      if (object.has("parentId")) {
        object.getInt("parentId");
      }
      // getInt throws JSONException on a non-numeric value; a non-numeric strike therefore leaves
      // orderId, status and orderStatus unset, since they are read later.
      if (object.has("strike")) {
        object.getInt("strike");
      }
      if (object.has("Strike")) {
        object.getInt("Strike");
      }
      // When neither spelling is present, orderId stays 0, which cannot be told apart from a real
      // id of 0.
      if (object.has("orderID")) {
        this.orderId = object.getInt("orderID");
      }
      if (object.has("OrderID")) {
        this.orderId = object.getInt("OrderID");
      }
      if (object.has("conID")) {
        object.getInt("conID");
      }
      if (object.has("ConID")) {
        object.getInt("ConID");
      }
      if (object.has("isCancel")) {
        object.getString("isCancel");
      }
      if (object.has("IsCancel")) {
        object.getString("IsCancel");
      }
      if (object.has("status")) {
        this.status = object.getString("status");
      }
      if (object.has("Status")) {
        this.status = object.getString("Status");
      }
      if (object.has("orderStatus")) {
        this.orderStatus = object.getString("orderStatus");
      }
      if (object.has("OrderStatus")) {
        this.orderStatus = object.getString("OrderStatus");
      }
      // Fixed value, reached only when no read above threw.
      this.currency = "US";
      
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
