/*
 * Base for a chat room that keeps its messages in the local database and exchanges them with the
 * server through the shared ChatConnectionPool. enter registers the room as the pool's listener.
 * Socket events then arrive in onEvent and go to the subclass's handleEvent, which can pass new
 * messages to onSocketMessage. The subclass's onTick drives the state in pullState: while pulling,
 * pullMessages stores fetched pages, and once caught up, sendPending sends the locally stored
 * unread messages. Results leave as broadcasts carrying an ApiResponse under the extra
 * TBNetConnectionResult.
 */
package com.alvobex.chatroom;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;
import com.alvobex.model.Photo;
import com.alvobex.network.ApiClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.network.ChatListener;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.FileStore;
import com.alvobex.util.ImageUtils;
import com.alvobex.util.Logger2;
import com.alvobex.util.NotifyUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ChatRoom implements ChatListener {
	String TAG = "TBChatRoom";
	/**
	 * Milliseconds from System.currentTimeMillis, set on enter, or the date column when the room
	 * is read from the database.
	 */
	public long lastActive;
	
	/**
	 * Set when a socket message arrives while pullState is not 1; GroupRoom.onTick then pulls once
	 * more instead of moving on to sending.
	 */
	protected boolean recvWhilePulling = false;
	// 0: pulling, 1: sending, -1: room not found
	protected int pullState = 0;
	/**
	 * Consecutive pulls that returned a full page; GroupRoom clears the room's messages once this
	 * passes 3.
	 */
	protected int pullCount = 0;
	
	/**
	 * The only field equals compares.
	 */
	public long roomId = 0L;
	public String title = null;
	public String channelId = null;
	/**
	 * Filled from the channel_id column, the same as channelId, and only read by toString.
	 */
	private String accounts = null;
	/**
	 * maxMsgId and minMsgId hold the stored range from loadMessageRange; pullMessages and
	 * onSocketMessage compare a message's sent time against minMsgId.
	 */
	public long maxMsgId = 0L;
	public long minMsgId = 0L;
	public long lastMsgId = 0L;
	public boolean isOpened = false;
	public String iconPath;
	public boolean isAdmin = false;
	public String snippet = null;
	public abstract void sendMessage(IMMessage message);
	public abstract void sendPhoto(Photo newPhoto);
	public abstract void sendText(String content);
	protected abstract void handleEvent(String arg0, JSONObject arg1);
	/**
	 * 1, 2 or 3; selects the send call in sendPending and the notification form in
	 * onSocketMessage.
	 */
	protected int roomType;
	/**
	 * In GroupRoom, a count of 2 runs one pull or send step and any other count resets the pull
	 * state.
	 */
	public abstract void onTick(int pendingCount);

	public ChatRoom() {}

	/**
	 * Does the same as the no-argument constructor, since both bodies are empty; GroupRoom() calls
	 * it.
	 */
	public ChatRoom(byte ignored) {}
	
	/**
	 * Taken from the singleton when each room is constructed.
	 */
	protected ChatRoomDao db = ChatRoomDao.getInstance(TBApplication.appContext);
	
	/**
	 * Rooms are equal when roomId matches, whatever their title or channel.
	 */
	@Override
	public boolean equals(Object other) {
		return this.roomId == ((ChatRoom) other).roomId;
	}
	
	@Override
	public String toString() {
		return "title: " + this.title 
				+ ", channel_id: " + this.channelId 
				+ ", accounts: " + this.accounts 
				+ ", isopend: " + this.isOpened 
				+ ", max&min msg id: " + this.maxMsgId + ", " + this.minMsgId;
	}
	
	/**
	 * Index 0 of the stored range is the minimum and index 1 the maximum. It is called before each
	 * batch is saved, so minMsgId reflects only the messages stored before that batch.
	 */
	public final void loadMessageRange() {
		long[] range = ChatRoomDao.getInstance(TBApplication.appContext).getMessageIdRange(this.roomId);
		this.minMsgId = range[0];
		this.maxMsgId = range[1];
	}
	
	/**
	 * Maps one row of the rooms table; each named column has to be in the cursor's projection.
	 */
	public ChatRoom(Cursor cursor) {
		this.title = cursor.getString(cursor.getColumnIndex("title"));
		cursor.getInt(cursor.getColumnIndex("unread"));
		snippet = cursor.getString(cursor.getColumnIndex("sinppet"));
		this.roomId = cursor.getLong(cursor.getColumnIndex("_id"));
		this.accounts = cursor.getString(cursor.getColumnIndex("channel_id"));
		this.channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
		this.maxMsgId = cursor.getLong(cursor.getColumnIndex("max_id"));
		this.minMsgId = cursor.getLong(cursor.getColumnIndex("min_id"));
		cursor.getInt(cursor.getColumnIndex("enable_alert"));
		this.roomType = cursor.getInt(cursor.getColumnIndex("room_type"));
		lastActive = cursor.getLong(cursor.getColumnIndex("date"));
		iconPath = cursor.getString(cursor.getColumnIndex("icon_path"));
		// Only the value 1 makes the user an admin of this room; any other value leaves isAdmin
		// false.
		int is_admin = cursor.getInt(cursor.getColumnIndex("is_admin"));
		if (is_admin == 1) {
			isAdmin = true;
		}
	}
	
	public final int getRoomType() {
		return roomType;
	}
	
	public final void resetRoomType(int roomType) {
		this.roomType = 0;
	}
	
	/**
	 * Stores the draft in the default shared preferences under channelId; commit writes
	 * synchronously. Passing an empty string clears it, as GroupRoom.sendText does.
	 */
	public final void saveDraft(String draft) {
		SharedPreferences.Editor editor = 
				PreferenceManager.getDefaultSharedPreferences(TBApplication.appContext).edit();
		editor.putString(this.channelId, draft).commit();
	}

	/**
	 * Sets this room as the pool's event and status listener, stamps lastActive with the current
	 * time and saves the room; leave detaches the listeners again.
	 */
	public void enter() {
		this.eventManager = ChatConnectionPool.getInstance();
		eventManager.setListener(this);
		ChatConnectionPool.setStatusListener(this);
		ChatConnectionPool.getDataObject();
		lastActive = System.currentTimeMillis();
		ChatRoomDao.updateRoom(this);
	}

	/**
	 * Does nothing unless enter has set eventManager; otherwise both listeners are detached before
	 * the subclass's leaveRoom runs.
	 */
	public final void leave() {
		if (this.eventManager != null) {
			ChatConnectionPool.setStatusListener(null);
			eventManager.setListener(null);
			leaveRoom();
		}
	}

	public abstract void leaveRoom();
	/**
	 * Back to pulling, with no full-page count and no pending socket flag.
	 */
	protected final void resetPull() {
		this.pullState = 0;
		this.pullCount = 0;
		this.recvWhilePulling = false;
	}
	
	/**
	 * Deletes this room's messages through deleteRoom, keyed by channelId.
	 */
	public final void clearMessages() {
		this.db.deleteRoom(this.channelId);
	}
	
	ChatConnectionPool eventManager = null;
	
	public abstract void loadRoomInfo(String latestMsgId);
	
	/**
	 * network_error is logged but never passed to handleEvent.
	 */
	@Override
	public final void onEvent(String event, JSONObject args) {
		if (args != null) {
			Logger2.info(TAG, "EventCallback: " + event + ", argument: " + args.toString());
		} else {
			Logger2.info(TAG, "EventCallback: " + event);
		}
		if (!"network_error".equals(event)) {
			handleEvent(event, args);
		}
	}

	/**
	 * Turns a connection error into a broadcast with action "175", carrying the message in an
	 * ApiResponse with status 200.
	 */
	@Override
	public final void onError(String errMsg) {
		sendResultBroadcast(new ApiResponse(200, errMsg), "175");
	}
	
	/**
	 * IMMessage and UserInfo results go through here as ApiResponse values, under the extra
	 * TBNetConnectionResult.
	 */
	protected static void sendResultBroadcast(ApiResponse result, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.putExtra("TBNetConnectionResult", result);
		TBApplication.appContext.sendBroadcast(intent);
	}
	
	/**
	 * Stores one page of fetched messages and returns the page's length. It returns 0 when
	 * dataObject is null, has no "array" key, the array is empty or a JSON error occurs; an empty
	 * array still broadcasts action "176".
	 */
	protected final int pullMessages(JSONObject dataObject) {
		int size = 0;
		if ((dataObject != null) && (dataObject.has("array"))) {
			try {
				// Refreshed before saving so that the comparison below uses the range as it stood
				// before this page.
				loadMessageRange();
				JSONArray msgs = dataObject.getJSONArray("array");
				IMMessage lastMsg = null;
				if (msgs != null && msgs.length() > 0) {
					for (int i = 0; i < msgs.length(); i++) {
						lastMsg = new IMMessage(msgs.getJSONObject(i),
								this.channelId);
						// A message from the current user on this device that already has a server
						// id is merged with its local copy; any other message is inserted.
						if (TBApplication.deviceId.equals(lastMsg.customTag)
								&& lastMsg.userId.equals(TBApplication.getCurrentUser().getUserId())
								&& lastMsg.id > 0L) {
							this.db.saveOrUpdateMessage(lastMsg, this);
						} else {
							this.db.saveMessage(lastMsg);
						}
					}
					// The page's last element decides the action. If it was sent before minMsgId,
					// older history was loaded and it is broadcast as "171"; otherwise the first
					// element goes out as "170". For example, with minMsgId 500 and a last sent
					// time of 480, action "171" is used.
					if (lastMsg.getSentTime() < this.minMsgId) {
						sendResultBroadcast(lastMsg, "171");
					} else {
						lastMsg = new IMMessage(msgs.getJSONObject(0), this.channelId);
						sendResultBroadcast(lastMsg, "170");
					}
					size = msgs.length();
				} else {
					sendResultBroadcast(new ApiResponse(200, ""),
							"176");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			Logger2.info(this.TAG, "pulled msg list is null.");
		}

		return size;
	}

	/**
	 * Takes the channel id from user.identity, else from room._id, else from room as a plain
	 * string, and stamps it on every message of msgs. Without user or room it returns an empty
	 * list; a JSON error returns the messages parsed before it.
	 */
	private ArrayList<IMMessage> parseMessages(JSONObject dataObject) {
		ArrayList<IMMessage> msgs = new ArrayList<IMMessage>();
		try {
			String channelId;
			if (dataObject.has("user")) {
				channelId = dataObject.getJSONObject("user").getString("identity");
			} else if (dataObject.has("room")) {
				JSONObject roomObj = dataObject.optJSONObject("room");
				if (roomObj == null) {
					channelId = dataObject.getString("room");
				} else {
					channelId = roomObj.getString("_id");
				}
			} else {
				Logger2.info(this.TAG, "Error when get msg list: " + dataObject.toString());
				return msgs;
			}
			
			JSONArray messages = dataObject.getJSONArray("msgs");
			for (int i = 0; i < messages.length(); i++) {
				IMMessage imMsg = new IMMessage(messages.getJSONObject(i));
				imMsg.channelId = channelId;
				msgs.add(imMsg);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return msgs;
	}

	/**
	 * Stores a photo as a new message of this room, with the original and a copy at most 300 px on
	 * its longer side saved under the message id, shows it and wakes the pool to send it.
	 */
	protected final void sendPhotoMessage(Photo newPhoto) {
		ChatRoomDao chatRoomDao = ChatRoomDao.getInstance(TBApplication.appContext);
		IMMessage photoMessage = chatRoomDao.createMediaMessage(this, TBApplication.appContext.getString(R.string.content_img), newPhoto.photo, newPhoto.thumbnail);
		// sendPending rebuilds this _msg_org path from the message id and user id to upload the
		// file, so both places must use the same pattern.
		String orgPhotoPath = FileStore.getImageDir()
				+ photoMessage.id
				+ "_"
				+ TBApplication.getCurrentUser().getUserId() + "_msg_org";
		String thumbPhotoPath = FileStore.getImageDir()
				+ photoMessage.id
				+ "_"
				+ TBApplication.getCurrentUser().getUserId() + "_msg_thumb";
		FileStore.saveBitmap(newPhoto.bitmap, orgPhotoPath);
		FileStore.saveBitmap(ImageUtils.scaleBitmap(newPhoto.bitmap, 300), thumbPhotoPath);
		// Shows the message at once with action "170", before it is sent.
		sendResultBroadcast(photoMessage, "170");
		
		ChatConnectionPool.getDataObject();
	}

	/**
	 * Walks this room's unread rows and sends each with the call matching roomType: private
	 * message for 1, chatroom message for 2, guru message for 3. Any other type sends nothing.
	 */
	protected final void sendPending() {
		Cursor messages = ChatRoomDao
				.getUnreadMessages(this);
		if (messages != null) {
			// The first row is read before any moveToNext, so the cursor from getUnreadMessages
			// has to be on a row already.
			do {
				IMMessage message = new IMMessage(messages, this);
				if (1 == this.roomType) {
					switch (message.category) {
					case 1:
						// A photo without a server URL is uploaded from its stored original with
						// action "161" instead of being sent. continue in a do-while still
						// evaluates moveToNext, so the loop goes on with the next row.
						if (TextUtils.isEmpty(message.photoUrl)) {
							Logger2.debug(this.TAG, "upload image......");
							Bitmap bmp = BitmapFactory
									.decodeFile(FileStore.getImageDir()
											+ message.id
											+ "_"
											+ TBApplication.getCurrentUser()
													.getUserId()
											+ "_msg_org");
							ApiClient.uploadPhoto(
									bmp,
									message.id,
									"161", true);
							continue;
						}
						break;
					default:
						break;
					}
					Logger2.info(this.TAG, "sending msg in room: " + this.title);
					ChatApi.sendPrivateMessage(message, this,
							"170");
				} else if (2 == this.roomType) {
					switch (message.category) {
					case 1:
						if (TextUtils.isEmpty(message.photoUrl)) {
							Logger2.debug(this.TAG, "upload image......");
							Bitmap bmp = BitmapFactory
									.decodeFile(FileStore.getImageDir()
											+ message.id
											+ "_"
											+ TBApplication.getCurrentUser()
													.getUserId()
											+ "_msg_org");
							ApiClient.uploadPhoto(
									bmp,
									message.id,
									"161", true);
							continue;
						}
						break;
					default:
						break;
					}
					Logger2.info(this.TAG, "sending msg in room: " + this.title);
					ChatApi.sendChatroomMessage(message,
							this, "170");
				} else if (3 == this.roomType) {
					switch (message.category) {
					case 1:
						if (TextUtils.isEmpty(message.photoUrl)) {
							Logger2.debug(this.TAG, "upload image......");
							Bitmap bmp = BitmapFactory
									.decodeFile(FileStore.getImageDir()
											+ message.id
											+ "_"
											+ TBApplication.getCurrentUser()
													.getUserId()
											+ "_msg_org");
							ApiClient.uploadPhoto(
									bmp,
									message.id, "161", true);
							continue;
						}
						break;
					default:
						break;
					}
					Logger2.info(this.TAG, "sending msg in room: " + this.title);
					ChatApi.sendGuruMessage(message, this, "170");
				}
			} while (messages.moveToNext());
			messages.close();
		}
	}

	protected final void onSocketMessage(JSONObject dataObject) {
		// While pulling (0) or after a 404 (-1), the messages are dropped and only the flag is
		// set, so that the next pull fetches them.
		if (this.pullState <= 0) {
			this.recvWhilePulling = true;
			Logger2.info(
					this.TAG,
					"fatal error: chatroom is pulling newer messages, but we recv the msg from socketIO, so ignore those messages.");
		} else {
			loadMessageRange();
			
			ArrayList<IMMessage> messages = parseMessages(dataObject);

			IMMessage message = null;
			for (int i = 0; i < messages.size(); i++) {
				message = messages.get(i);
				// Unlike pullMessages, any own message with a server id is merged, without
				// checking the device tag.
				if (message.userId.equals(TBApplication.getCurrentUser().getUserId())
						&& message.id > 0L)
					this.db.saveOrUpdateMessage(message, this);
				else {
					this.db.saveMessage(message);
				}
			}

			if (messages.size() > 0) {
				message = messages.get(0);
				// The list's last element is taken as the oldest. If it predates minMsgId the
				// batch is history and goes out as "171"; otherwise the first element goes out as
				// "170".
				IMMessage oldest = messages.get(messages.size() - 1);
				if (oldest.getSentTime() < this.minMsgId) {
					sendResultBroadcast(message, "171");
				} else {
					sendResultBroadcast(message, "170");
					// Notifies only when simSerial is null and the sender is someone else. Private
					// rooms (1) and other types show the message text as the title, keyed by
					// sender; group rooms (2) use the room title and channelId.
					if ((TBApplication.simSerial == null)
							&& (!message.userId
									.equals(TBApplication.getCurrentUser().getUserId()))) {
						if (this.roomType == 1)
							NotifyUtils.showChatNotification(
									message.words, message.words, message.userId, 1);
						else if (this.roomType == 2)
							NotifyUtils.showChatNotification(
									this.title, message.words,
									this.channelId, 2);
						else
							NotifyUtils.showChatNotification(
									message.words, message.words,
									message.userId, 3);
					}
				}
			} else {
				// An empty batch broadcasts "176".
				sendResultBroadcast(new ApiResponse(200, ""),
						"176");
			}
		}
	}
}
