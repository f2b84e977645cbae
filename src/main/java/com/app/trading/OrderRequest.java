/*
 * Holds the fields of an order to be sent, built from a Contract position, from an existing
 * OrderUpdate, or from symbol, exchange and account with defaults. Side, order type and
 * time-in-force are plain strings taken from the public static constants, which can be reassigned.
 * Setters cover account, direction, order type, remaining quantity and tif, but not symbol,
 * exchange, orderId or limit price. Those last four can only be set by a constructor.
 */
package com.app.trading;

import java.io.Serializable;

public final class OrderRequest
  implements Serializable
{
  /**
   * Field defaults below read these statics on each construction, so reassigning one changes the
   * defaults of every later instance.
   */
  public static String buySide = "BUY";
  public static String dayTif = "DAY";
  public static String iocTif = "IOC";
  public static String limitType = "LMT";
  public static String marketType = "MKT";
  public static String sellSide = "SELL";
  private String account;
  private String direction = buySide;
  private String exchange;
  private double limitPrice;
  private String orderId;
  private String orderType = marketType;
  private int remaining;
  private String symbol;
  private String tif = dayTif;
  
  /**
   * Starts a day market buy sized by parsing contract.accountPosition; a null or non-integer
   * position throws NumberFormatException before anything is assigned.
   */
  public OrderRequest(Contract contract)
  {
    initialize(contract.symbol, buySide, Integer.valueOf(contract.accountPosition).intValue(), marketType, this.account, dayTif);
    this.exchange = contract.exchange;
    this.account = contract.avgPrice;
    String.valueOf(contract.avgCost);
  }
  
  /**
   * Copies an existing order so it can be resent or changed; the int id becomes decimal text, for
   * example 42 becomes "42".
   */
  public OrderRequest(OrderUpdate order)
  {
    this.symbol = order.symbol;
    this.exchange = order.exchange;
    this.orderId = ("" + order.orderId);
    this.direction = order.direction;
    this.remaining = order.remaining;
    this.orderType = order.orderType;
    this.tif = order.tif;
    this.limitPrice = order.limitPrice;
  }
  
  /**
   * Defaults to a market buy of 10 for the day, using the given exchange and account.
   */
  public OrderRequest(String symbol, String exchange, String account)
  {
    initialize(symbol, buySide, 10, marketType, account, dayTif);
    this.exchange = exchange;
    this.account = account;
  }
  
  /**
   * Shared by the contract and symbol constructors to set everything except exchange, orderId and
   * limit price.
   */
  private void initialize(String symbol, String direction, int remaining, String orderType, String account, String tif)
  {
    this.symbol = symbol;
    this.direction = direction;
    this.remaining = remaining;
    this.orderType = orderType;
    this.account = account;
    this.tif = tif;
  }
  
  public final String getAccount()
  {
    return this.account;
  }
  
  public final String getDirection()
  {
    return this.direction;
  }
  
  public final String getExchange()
  {
    return this.exchange;
  }
  
  public final double getLimitPrice()
  {
    return this.limitPrice;
  }
  
  public final String getOrderId()
  {
    return this.orderId;
  }
  
  public final String getOrderType()
  {
    return this.orderType;
  }
  
  public final int getRemaining()
  {
    return this.remaining;
  }
  
  public final String getSymbol()
  {
    return this.symbol;
  }
  
  public final String getTif()
  {
    return this.tif;
  }
  
  public final void setAccount(String account)
  {
    this.account = account;
  }
  
  public final void setDirection(String direction)
  {
    this.direction = direction;
  }
  
  public final void setOrderType(String orderType)
  {
    this.orderType = orderType;
  }
  
  public final void setRemaining(int remaining)
  {
    this.remaining = remaining;
  }
  
  public final void setTif(String tif)
  {
    this.tif = tif;
  }
}
