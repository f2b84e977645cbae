/*
 * Serializable holder of four string parts; the three-argument constructor fills first, second and
 * fourth and leaves third null.
 */
package com.app.trading;

import java.io.Serializable;

public final class TradeKey
  implements Serializable
{
  public String first;
  public String fourth;
  public String second;
  public String third;
  
  public TradeKey(String first, String second, String fourth)
  {
    this.first = first;
    this.second = second;
    this.fourth = fourth;
  }
  
  public TradeKey() {}
}
