/*
 * Shows a chat notification for pushes whose NoticeType is Chat, and drops group messages for
 * rooms not stored locally.
 */
package com.alvobex.push;

import android.content.Context;
import android.util.Log;

import com.alvobex.database.ChatRoomDao;
import com.alvobex.push2.ChatPush;
import com.alvobex.util.NotifyUtils;

import org.json.JSONObject;

public final class ChatPushParser extends PushParser {

  public ChatPushParser(Context context) {
    super(context);
  }

  @Override
  public final boolean parse(JSONObject json) {
    Log.d("ChatPushParser", "parse push");
    
    // When super returns false (no NoticeType, already notified), the chain ends here.
    if (!super.parse(json))
      return false;
    
    String noticeType = getNoticeType(json);
    if ("Chat".equals(noticeType)) {
      // 剖析為聊天訊息
      ChatPush push = new ChatPush(json);
      // A chatType of 2 is checked against the local room table. Returning false here also stops
      // the receiver's parser loop, so no later parser sees this push.
      if (push.chatType == 2) {
        // 剖析為群組，若不再本機內則結束處理
        if (!ChatRoomDao.getInstance(context).hasChatRoom(push.roomId)) {
        	return false;
        }
      }
      
      // 派發 Notification
      NotifyUtils.notifyMessage(push);
    }

    return true;
  }
}
