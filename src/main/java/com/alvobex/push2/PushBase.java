/*
 * Serializable base of push payloads that holds the shared static log tag.
 */
package com.alvobex.push2;

import java.io.Serializable;

public class PushBase
  implements Serializable
{
  public static String TAG;

  public PushBase(String paramString)
  {
  }

  static
  {
    TAG = "TBPushBase";
  }
}
