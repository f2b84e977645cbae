/*
 * Runs a private (type 1) chat room with the same tick-driven pull-then-send cycle as the guru
 * room, but against ChatApi.fetchPrivateMessages. Socket events named "PersonalMsg" are passed to
 * the inherited onSocketMessage while holding the room's lock. Leaving the room clears its unread
 * count through ChatApi.
 */
package com.alvobex.chatroom;

import android.database.Cursor;
import android.text.TextUtils;

import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;
import com.alvobex.model.Photo;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import org.json.JSONObject;

public final class PrivateChatRoom
  extends ChatRoom
{
  /**
   * Log tag used by this class in place of the inherited TAG.
   */
  private String TAG2 = "TBPrivateRoom";

  public PrivateChatRoom()
  {
    super((byte) 0);
    this.roomType = 1;
  }

  public PrivateChatRoom(Cursor paramCursor)
  {
    super(paramCursor);
    this.roomType = 1;
  }

  @Override
  public final void leaveRoom()
  {
    ChatApi.clearPrivateRoomUnreadNumber(this, "");
  }

  @Override
  public final void sendText(String paramString)
  {
    saveDraft("");
    IMMessage localIMMessage = ChatRoomDao.getInstance(TBApplication.appContext).createMessage(this, paramString);
    sendResultBroadcast(localIMMessage, "170");
    // Unlike the guru room, this call is made whether or not an event manager is attached.
    ChatConnectionPool.getDataObject();
  }

  @Override
  public final void sendPhoto(Photo paramPhoto) {
    sendPhotoMessage(paramPhoto);
  }

  @Override
  public final void sendMessage(IMMessage paramIMMessage)
  {
    paramIMMessage.channelId = this.channelId;
    ChatConnectionPool.getDataObject();
  }

  @Override
  public final void loadRoomInfo(String paramString)
  {
    // The argument goes in the third position, where onTick passes its anchor msg_id in the
    // second. Only a 200 response is merged; any other status is dropped.
    ApiResponse localApiResponse = ChatApi.fetchPrivateMessages(this.channelId, "", paramString, ChatRoomDao.pageSize);
    if (200 == localApiResponse.networkStatus)
      pullMessages(localApiResponse.getDataObject());
  }

  @Override
  public final void onTick(int paramInt)
  {
    String str = null;
    switch (paramInt)
    {
    case 0:
      resetPull();
      ChatRoomDao.resetPendingStatus();
      break;
    case 2:
      if (1 == this.pullState)
      {
        Logger2.debug(this.TAG2, "chat room's status is sending");
        sendPending();
        break;
      }
      if (this.pullState == 0)
      {
        Logger2.debug(this.TAG2, "chat room's status is pulling");
        if (TextUtils.isEmpty(null))
        {
          // walk back from the newest stored message to the last one with a server id
          Cursor localCursor = this.db.getRecentMessages(this);
          if ((localCursor != null) && (localCursor.moveToLast()))
          {
            // Steps back while msg_id is empty. If the walk passes the first row, str keeps the
            // last empty value and the fetch runs without an anchor.
            for (str = localCursor.getString(localCursor.getColumnIndex("msg_id")); TextUtils.isEmpty(str); str = localCursor.getString(localCursor.getColumnIndex("msg_id")))
            {
              localCursor.moveToPrevious();
              if (localCursor.isBeforeFirst())
                break;
            }
          }
          else
            Logger2.debug(this.TAG2, "there is nothing in this room:" + this.title);
          if (localCursor != null)
            localCursor.close();
        }
        ApiResponse localApiResponse = ChatApi.fetchPrivateMessages(this.channelId, str, "", ChatRoomDao.pageSize);
        if (200 == localApiResponse.networkStatus)
        {
          int i = pullMessages(localApiResponse.getDataObject());
          Logger2.debug(this.TAG2, "pulled message number is :" + i);
          Logger2.debug(this.TAG2, "pulling time is: " + this.pullCount);
          // A full page keeps pullState at 0 for another pull. The fourth full page in a row
          // (pullCount reaching 4) clears the room's stored messages and restarts the count.
          if (i >= ChatRoomDao.pageSize)
          {
            this.pullCount = (1 + this.pullCount);
            if (this.pullCount > 3)
            {
              this.pullCount = 0;
              ChatRoomDao.clearRoomMessages(this.channelId);
            }
          }
          else
          {
            // A short page switches the room to sending, unless a socket message arrived during
            // the pull; then the flag is cleared and the next tick pulls again.
            this.pullCount = 0;
            if (!this.recvWhilePulling)
            {
              this.pullState = 1;
            }
            else
            {
              Logger2.debug(this.TAG2, "recv new msg when pulling, so pull one more time.");
              this.recvWhilePulling = false;
            }
          }
        }
        else
        {
          // Every non-200 status, 404 included, only resets the pull; this room has no separate
          // not-found state.
          resetPull();
        }
        ChatConnectionPool.getDataObject();
      }
      break;
    default:
      resetPull();
      break;
    }
  }

  @Override
  protected final void handleEvent(String paramString, JSONObject paramJSONObject)
  {
    // Holding the room's lock serializes event handling with any other code synchronized on the
    // same room object.
    synchronized (this)
    {
      if ("PersonalMsg".equals(paramString))
        super.onSocketMessage(paramJSONObject);
      return;
    }
  }
}
