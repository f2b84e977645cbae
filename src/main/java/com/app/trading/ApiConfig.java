/*
 * Holds the service base URL as a mutable public static, so any code can reassign it at runtime.
 */
package com.app.trading;

public final class ApiConfig
{
  public static String baseUrl = "https://api.broker.example";
}
