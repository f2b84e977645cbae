/*
 * Runs a type 3 chat room built around a guru and an asker, driven by a per-tick state machine on
 * the inherited pullState. State 0 pulls history pages from ChatApi.fetchGuruMessages, state 1
 * sends pending messages, and state -1, set after a 404, matches neither branch. Socket events
 * reach handleEvent, which stores incoming messages only once pulling is over and otherwise sets
 * recvWhilePulling so that onTick pulls once more before it switches to sending.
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
import com.alvobex.util.NotifyUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class GuruChatRoom
  extends ChatRoom
{
  public UserInfo guru;
  public UserInfo asker;

  public GuruChatRoom()
  {
    super((byte) 0);
    this.roomType = 3;
  }

  public GuruChatRoom(Cursor paramCursor)
  {
    super(paramCursor);
    this.roomType = 3;
  }

  /**
   * Every key is optional: "_id" becomes channelId and "hash" becomes roomId, and the guru's
   * personalUrl and fullName become iconPath and title. A JSONException from a value of the wrong
   * type is printed; fields read before it keep their values and the rest stay at their defaults.
   */
  public GuruChatRoom(JSONObject paramJSONObject)
  {
    this.roomType = 3;
    try
    {
      if (paramJSONObject.has("_id"))
        this.channelId = paramJSONObject.getString("_id");
      if (paramJSONObject.has("guru"))
      {
        this.guru = new UserInfo(paramJSONObject.getJSONObject("guru"));
        this.iconPath = this.guru.personalUrl;
        this.title = this.guru.fullName;
      }
      if (paramJSONObject.has("asker"))
        this.asker = new UserInfo(paramJSONObject.getJSONObject("asker"));
      if (paramJSONObject.has("hash"))
      {
        long l = paramJSONObject.getLong("hash");
        this.roomId = l;
      }
      return;
    }
    catch (JSONException localJSONException)
    {
      localJSONException.printStackTrace();
    }
  }

  @Override
  public final void leaveRoom()
  {
  }

  @Override
  public final void sendText(String paramString)
  {
    // The draft is cleared before the message is created and broadcast under "170", the same
    // action handleEvent uses for received messages.
    saveDraft("");
    IMMessage localIMMessage = ChatRoomDao.getInstance(TBApplication.appContext).createMessage(this, paramString);
    sendResultBroadcast(localIMMessage, "170");
    if (this.eventManager != null)
      ChatConnectionPool.getDataObject();
  }

  @Override
  public final void sendPhoto(Photo paramPhoto)
  {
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
    // Fetches one page with the argument in the third position, where onTick puts its anchor
    // msg_id in the second. Only a 200 response is merged through pullMessages; any other status
    // is dropped.
    ApiResponse localApiResponse = ChatApi.fetchGuruMessages(this.channelId, "", paramString, ChatRoomDao.pageSize);
    if (200 == localApiResponse.networkStatus)
      pullMessages(localApiResponse.getDataObject());
  }

  @Override
  protected final void handleEvent(String paramString, JSONObject paramJSONObject)
  {
    if ("GuruAskMsgReceived".equals(paramString))
    {
      // A pullState above 0 means pulling has finished, so the message is stored at once. At 0 or
      // -1 it is not stored, and recvWhilePulling makes a pull still in progress run one more
      // time.
      if (this.pullState > 0)
      {
        loadMessageRange();
        try
        {
          IMMessage localIMMessage = new IMMessage(paramJSONObject.getJSONObject("msg"));
          // The sender's own message with a positive server id goes through saveOrUpdateMessage
          // with the room; every other message is inserted with saveMessage.
          if ((localIMMessage.userId.equals(TBApplication.getCurrentUser().getUserId())) && (localIMMessage.id > 0L))
            this.db.saveOrUpdateMessage(localIMMessage, this);
          else
            this.db.saveMessage(localIMMessage);
          sendResultBroadcast(localIMMessage, "170");
          // only messages from other users raise a notification
          if ((TBApplication.simSerial == null) && (!localIMMessage.userId.equals(TBApplication.getCurrentUser().getUserId())))
            NotifyUtils.showChatNotification(localIMMessage.getSender().fullName, localIMMessage.words, localIMMessage.channelId, 3);
        }
        catch (JSONException localJSONException)
        {
          localJSONException.printStackTrace();
        }
      }
      else
      {
        this.recvWhilePulling = true;
        Logger2.debug(this.TAG, "fatal error: chatroom is pulling newer messages, but we recv the msg from socketIO, so ignore those messages.");
      }
    }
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
        Logger2.debug(this.TAG, "chat room's status is sending");
        sendPending();
        break;
      }
      if (this.pullState == 0)
      {
        Logger2.debug(this.TAG, "chat room's status is pulling");
        if (TextUtils.isEmpty(null))
        {
          // walk back from the newest stored message to the last one with a server id
          Cursor localCursor = this.db.getRecentMessages(this);
          if ((localCursor != null) && (localCursor.moveToLast()))
          {
            // Steps back while msg_id is empty. If the walk passes the first row, str keeps the
            // last empty value, so the fetch gets no anchor.
            for (str = localCursor.getString(localCursor.getColumnIndex("msg_id")); TextUtils.isEmpty(str); str = localCursor.getString(localCursor.getColumnIndex("msg_id")))
            {
              localCursor.moveToPrevious();
              if (localCursor.isBeforeFirst())
                break;
            }
          }
          else
            Logger2.debug(this.TAG, "there is nothing in this room:" + this.title);
          if (localCursor != null)
            localCursor.close();
        }
        ApiResponse localApiResponse = ChatApi.fetchGuruMessages(this.channelId, str, "", ChatRoomDao.pageSize);
        if (200 == localApiResponse.networkStatus)
        {
          int i = pullMessages(localApiResponse.getDataObject());
          Logger2.debug(this.TAG, "pulled message number is :" + i);
          Logger2.debug(this.TAG, "pulling time is: " + this.pullCount);
          // A full page means more may remain, so pullState stays 0 and the next tick pulls again.
          // pullCount counts full pages in a row: on the fourth (0, 1, 2, 3, then 4 > 3) the
          // room's stored messages are cleared and the count restarts.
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
            // A short page ends the pull and the room switches to sending (pullState 1). If a
            // socket message arrived meanwhile, the flag is cleared instead and state 0 triggers
            // one more pull on the next tick.
            this.pullCount = 0;
            if (!this.recvWhilePulling)
            {
              this.pullState = 1;
            }
            else
            {
              Logger2.debug(this.TAG, "recv new msg when pulling, so pull one more time.");
              this.recvWhilePulling = false;
            }
          }
        }
        else if (404 == localApiResponse.networkStatus)
        {
          // A 404 broadcasts the response under "193" and sets pullState to -1, so later type 2
          // ticks skip both pulling and sending for this room.
          sendResultBroadcast(localApiResponse, "193");
          this.pullState = -1;
        }
        else
        {
          resetPull();
        }
        ChatConnectionPool.getDataObject();
      }
      break;
    default:
      // Tick values other than 0 and 2 also reset the pull, but unlike tick 0 they leave the DAO's
      // pending status alone.
      resetPull();
      break;
    }
  }
}
