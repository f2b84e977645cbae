/*
 * Reads a notice push: the top-level "Event" code and, from the nested "MsgData" object, a message
 * id, identity, user name and circle id, all exposed through getters. Every key is optional, and
 * an absent key leaves 0 or null.
 */
package com.alvobex.push2;

import org.json.JSONException;
import org.json.JSONObject;

public final class NoticePush extends PushBase
{
  private int event;
  private long msgId;
  private String identity;
  private String userName;
  private int circleId;

  public NoticePush(JSONObject paramJSONObject)
  {
    super("Notice");
    try
    {
      if (paramJSONObject.has("Event"))
        this.event = paramJSONObject.getInt("Event");
      if (paramJSONObject.has("MsgData"))
      {
        // From here the parameter points at MsgData, so the remaining keys are looked up there and
        // not at the top level.
        paramJSONObject = paramJSONObject.getJSONObject("MsgData");
        if (paramJSONObject.has("msgId"))
          this.msgId = paramJSONObject.getLong("msgId");
        if (paramJSONObject.has("replyId"))
          paramJSONObject.getLong("replyId");
        if (paramJSONObject.has("identity"))
          this.identity = paramJSONObject.getString("identity");
        if (paramJSONObject.has("userName"))
          this.userName = paramJSONObject.getString("userName");
        if (paramJSONObject.has("circleID"))
          this.circleId = paramJSONObject.getInt("circleID");
        if (paramJSONObject.has("circleName"))
          paramJSONObject.getString("circleName");
      }
      return;
    }
    catch (JSONException localJSONException)
    {
      // A value of the wrong type stops parsing with a printed stack trace; fields read before it
      // keep their values.
      localJSONException.printStackTrace();
    }
  }

  public final int getEvent()
  {
    return this.event;
  }

  public final long getMsgId()
  {
    return this.msgId;
  }

  public final int getCircleId()
  {
    return this.circleId;
  }

  public final String getIdentity()
  {
    return this.identity;
  }

  public final String getUserName()
  {
    return this.userName;
  }
}
