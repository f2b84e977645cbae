/*
 * Forms the base of the push parser chain. parse screens out null input and pushes without
 * NoticeType, reporting the latter as a NoticePush event. Subclasses call parse first and then
 * branch on getNoticeType.
 */
package com.alvobex.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.alvobex.push2.NoticePush;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class PushParser {

  protected Context context;

  public PushParser(Context context) {
    this.context = context;
  }

  /**
   * 
   * @param json
   * @return true 表示一般推播，還是待剖析。false 表示不是一般推播
   */
  public boolean parse(JSONObject json) {
    Log.d("ChatPushParser", "parse push");

    if (json == null)
      return false;

    if (!json.has("NoticeType")) {
      NoticePush notice4xPush = new NoticePush(json);
      // Inform application push arrived
      NotifyUtils.notifyPushEvent(notice4xPush);
      
      // False means this push is not a typed notice. Since ChatPushParser is first in the
      // receiver's list and stops the loop on false, such a push is reported once.
      return false;
    }

    return true;
  }

  public static String getNoticeType(JSONObject json) {
    if (json != null && json.has("NoticeType")) {
      try {
        return json.getString("NoticeType");
      } catch (JSONException e) {
        // do nothing
      }
    }
    // Returns null when json is null, when the key is absent or when the value cannot be read as a
    // string.
    return null;
  }
  
  protected static void sendBroadcastAction(String action) {
    // The intent carries only the action string and no extras.
    Intent intent = new Intent();
    intent.setAction(action);
    TBApplication.appContext.sendBroadcast(intent);
  }
}
