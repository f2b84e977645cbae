/*
 * Handles MailSignal pushes by passing the Content string to NotifyUtils.notifyUrl; it returns
 * true in all cases, so the receiver goes on to any later parser.
 */
package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class MailSignalPushParser extends PushParser {

  public MailSignalPushParser(Context context) {
    super(context);
  }

  @Override
  public final boolean parse(JSONObject json) {
    Log.d("MailSignalParser", "parse push");

    if (!super.parse(json))
      return true;

    String noticeType = getNoticeType(json);
    if ("MailSignal".equals(noticeType)) {
      // 剖析
      try {
        // A missing Content key throws, so no notification is shown.
        NotifyUtils.notifyUrl(json.getString("Content"));
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    return true;
  }
}
