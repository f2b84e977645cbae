/*
 * Parses the "Chat" object of a push payload into public fields: chat type, sender, room and
 * message text. The chat type decides which keys are read. A missing "Chat" object or a
 * JSONException is logged, and the remaining fields stay at their defaults.
 */
package com.alvobex.push2;

import com.alvobex.model.UserInfo;
import com.alvobex.util.Logger2;

import org.json.JSONException;
import org.json.JSONObject;

public final class ChatPush extends PushBase
{
  public int chatType;

  public String senderId;

  public String message;

  private int msgType;

  public String roomId;

  public ChatPush(JSONObject paramJSONObject)
  {
    super("Chat");
    try
    {
      if (paramJSONObject.has("Chat"))
      {
        JSONObject localJSONObject = paramJSONObject.getJSONObject("Chat");
        if (localJSONObject.has("ChatType"))
          this.chatType = localJSONObject.getInt("ChatType");
        if (localJSONObject.has("SenderID"))
          this.senderId = localJSONObject.getString("SenderID");
        if (this.chatType == 1)
        {
          this.chatType = 1;
        }
        else if (this.chatType == 2)
        {
          this.chatType = 2;
          // RoomID here, and SessionID for type 3, are read without a has() check, so a missing
          // key throws and Msg and MsgType are skipped.
          this.roomId = localJSONObject.getString("RoomID");
        }
        else if (this.chatType == 3)
        {
          // type 3 carries the sender's name parts instead of an id
          this.senderId = UserInfo.formatName(localJSONObject.getString("f_name"), localJSONObject.getString("m_name"), localJSONObject.getString("l_name"));
          this.roomId = localJSONObject.getString("SessionID");
        }
        if (localJSONObject.has("Msg"))
          this.message = localJSONObject.getString("Msg");
        if (localJSONObject.has("MsgType"))
          this.msgType = localJSONObject.getInt("MsgType");
        // An image message (MsgType 2) gets a fixed label in place of its text.
        if (this.msgType == 2)
          this.message = "图片";
      }
      else
      {
        Logger2.error(TAG, "json parse error: " + paramJSONObject.toString());
      }
    }
    catch (JSONException localJSONException)
    {
      Logger2.error(TAG, localJSONException.getMessage());
    }
  }
}
