/*
 * Parses an account-summary JSON string and keeps three of its values (available funds, buying
 * power and total cash value) as strings in public fields. The constructor reads the keys one at a
 * time in a fixed order. If parsing or any getter throws a JSONException, it is caught and
 * printed, so the object is still built but every field after the failing point stays null.
 * Callers therefore have to null-check each field before using it.
 */
package com.app.trading;

import org.json.JSONException;
import org.json.JSONObject;

public final class AccountSummary
{
  public String availableFunds;
  public String buyingPower;
  public String totalCashValue;
  
  /**
   * Takes the raw JSON text; malformed text leaves all three fields null instead of throwing to
   * the caller.
   */
  public AccountSummary(String json)
  {
    try
    {
      JSONObject object = new JSONObject(json);
      // Each key is guarded by has, so an absent key only leaves its field null; only a present
      // but unreadable value reaches the catch.
      if (object.has("accountType")) {
        object.getString("accountType");
      }
      if (object.has("Cushion")) {
        object.getString("Cushion");
      }
      if (object.has("DayTradesRemaining")) {
        object.getString("DayTradesRemaining");
      }
      if (object.has("LookAheadNextChange")) {
        object.getString("LookAheadNextChange");
      }
      if (object.has("AccruedCash")) {
        object.getString("AccruedCash");
      }
      if (object.has("AvailableFunds")) {
        this.availableFunds = object.getString("AvailableFunds");
      }
      // Order matters: if reading BuyingPower throws, availableFunds is already set but
      // buyingPower and totalCashValue both stay null.
      if (object.has("BuyingPower")) {
        this.buyingPower = object.getString("BuyingPower");
      }
      if (object.has("EquityWithLoanValue")) {
        object.getString("EquityWithLoanValue");
      }
      if (object.has("ExcessLiquidity")) {
        object.getString("ExcessLiquidity");
      }
      if (object.has("FullAvailableFunds")) {
        object.getString("FullAvailableFunds");
      }
      if (object.has("FullExcessLiquidity")) {
        object.getString("FullExcessLiquidity");
      }
      if (object.has("FullInitMarginReq")) {
        object.getString("FullInitMarginReq");
      }
      if (object.has("FullMaintMarginReq")) {
        object.getString("FullMaintMarginReq");
      }
      if (object.has("GrossPositionValue")) {
        object.getString("GrossPositionValue");
      }
      if (object.has("InitMarginReq")) {
        object.getString("InitMarginReq");
      }
      if (object.has("LookAheadAvailableFunds")) {
        object.getString("LookAheadAvailableFunds");
      }
      if (object.has("LookAheadExcessLiquidity")) {
        object.getString("LookAheadExcessLiquidity");
      }
      if (object.has("MaintMarginReq")) {
        object.getString("MaintMarginReq");
      }
      if (object.has("NetLiquidation")) {
        object.getString("NetLiquidation");
      }
      if (object.has("SMA")) {
        object.getString("SMA");
      }
      if (object.has("TotalCashValue")) {
        this.totalCashValue = object.getString("TotalCashValue");
      }
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
}
