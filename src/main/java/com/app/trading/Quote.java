/*
 * Copies one streaming market-data update into string fields by field name: symbol, bid, ask, last
 * price, price change, high, low, previous close and entry time. Values are stored as the text the
 * update delivers and nothing is parsed, so malformed numbers cause no error here. Callers must
 * convert the text to numbers themselves.
 */
package com.app.trading;

import com.soldanor.ls_client.UpdateInfo;

import java.io.Serializable;

public final class Quote
  implements Serializable
{
  public String askPrice;
  public String bidPrice;
  public String highPx;
  public String lowPx;
  public String mdEntryTime;
  public String price;
  public String priceDelta;
  public String prevClosePx;
  public String symbol;
  
  public Quote(UpdateInfo info)
  {
    info.getNewValue("SecType");
    this.symbol = info.getNewValue("Symbol");
    this.bidPrice = info.getNewValue("BidPrice");
    info.getNewValue("BidSize");
    this.askPrice = info.getNewValue("AskPrice");
    info.getNewValue("AskSize");
    this.price = info.getNewValue("Price");
    info.getNewValue("TradeVolume");
    info.getNewValue("TotalVolumeTraded");
    info.getNewValue("NetChgPrevDDay");
    this.priceDelta = info.getNewValue("PriceDelta");
    info.getNewValue("FirstPx");
    this.highPx = info.getNewValue("HighPx");
    this.lowPx = info.getNewValue("LowPx");
    this.prevClosePx = info.getNewValue("PrevClosePx");
    this.mdEntryTime = info.getNewValue("MDEntryTime");
  }
}
