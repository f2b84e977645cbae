/*
 * Stores chat rooms in chat_room_tab and their messages in im_message_tab through the database
 * handle inherited from DataStore, and is reached through a lazily created singleton. Room lookups
 * go by channel_id, and the first matching row is wrapped as a PrivateChatRoom, GroupRoom or
 * GuruChatRoom depending on the type the caller asks for. Saving a message finds or creates its
 * room row, writes the message with replace-on-conflict, and then widens the room's min_id/max_id
 * range and snippet from the message's sent time. Message reads return cursors ordered by sent
 * time, and the caller must close them.
 */
package com.alvobex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.alvobex.chatroom.ChatRoom;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.chatroom.GuruChatRoom;
import com.alvobex.chatroom.PrivateChatRoom;
import com.alvobex.model.IMMessage;
import com.alvobex.model.Photo;
import com.alvobex.model.UserInfo;
import com.alvobex.util.Logger2;
import com.alvobex.alvobex.TBApplication;

import java.util.ArrayList;

/**
 * Persists chat rooms (chat_room_tab) and their messages (im_message_tab) through the inherited
 * database handle.
 */
public final class ChatRoomDao extends DataStore {

	/**
	 * Created on the first getInstance call and reused for every later one.
	 */
	private static ChatRoomDao sInstance;
	/**
	 * Page length used by getRecentMessages; it is public and mutable, so a change affects every
	 * later call.
	 */
	public static int pageSize = 20;

	private ChatRoomDao(Context context) {
		super(context);
	}
	
	/**
	 * Synchronized so that two first calls cannot build two instances; the context passed on later
	 * calls is ignored.
	 */
	public synchronized static ChatRoomDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new ChatRoomDao(context);
		}
		return sInstance;
	}

	/**
	 * Rooms whose channel has no row are inserted (insertRoom does not take lastActive). Existing
	 * rooms adopt the stored roomId and keep the later lastActive before updateRoom rewrites the
	 * row. Example: stored 500 and incoming 300 writes date 500.
	 */
	public synchronized void saveRooms(ArrayList<GroupRoom> rooms) {
		for (int i = 0; i < rooms.size(); ++i) {
			GroupRoom room = rooms.get(i);
			// queryRoom matches on channel_id only; type 2 just selects GroupRoom as the wrapper
			// class.
			GroupRoom cr = (GroupRoom)queryRoom(room.channelId, 2);
			if (cr == null) {
				insertRoom(room.channelId, room.title, room.isAdmin, room.getRoomType(), room.iconPath);
			} else {
				room.roomId = cr.roomId;
				if (cr.lastActive > room.lastActive) {
					room.lastActive = cr.lastActive;
				}
				updateRoom(room);
			}
		}
	}

	/**
	 * Counts by fetching every matching row and reading the cursor's row count.
	 */
	public static int countZeroTypeRooms() {
		Cursor cursor = database.rawQuery("SELECT * FROM chat_room_tab WHERE room_type='0'", null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}

	/**
	 * Counts rooms of any type above 0, which covers the types 1, 2 and 3 that the findOrCreate
	 * methods insert.
	 */
	public static int countOtherTypeRooms() {
		Cursor cursor = database.rawQuery("SELECT * FROM chat_room_tab WHERE room_type>'0'", null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		} else {
			cursor.close();
		}
		return count;
	}

	/**
	 * Returns {min_id, max_id}; both stay 0 when no row matches, the same as a room that
	 * clearRoomMessages has reset.
	 */
	public static long[] getMessageIdRange(long roomId) {
		Cursor cursor = database.query("chat_room_tab", new String[] {"min_id", "max_id"},
				"_id = ?", new String[] { "" + roomId }, null, null, null);
		long[] range = new long[2];
		if (cursor != null && cursor.moveToFirst()) {
			range[0] = cursor.getLong(cursor
					.getColumnIndex("min_id"));
			range[1] = cursor.getLong(cursor
					.getColumnIndex("max_id"));
		}
		if (cursor != null) {
			cursor.close();
		}
		return range;
	}

	/**
	 * queryRoomByColumn is only an existence probe. A missing channel gets a type-1 row through
	 * insertRoom; otherwise the existing row is wrapped as a PrivateChatRoom whatever its stored
	 * type. The probe cursor comes back open, so it is closed here.
	 */
	public final PrivateChatRoom findOrCreateUserRoom(UserInfo user) {
		Cursor c = queryRoomByColumn("channel_id", user.getUserId());

		PrivateChatRoom room = c == null ? 
			(PrivateChatRoom)insertRoom(user.getUserId(), user.fullName, true, 1, null)
			:
			(PrivateChatRoom)queryRoom(user.getUserId(), 1);
		if (c != null) {
			c.close();
		}
		return room;
	}

	/**
	 * Same pattern with type 2 and GroupRoom; title is used only when the row is created.
	 */
	public final GroupRoom findOrCreateGroupRoom(String channelId, String title) {
		Cursor c = queryRoomByColumn("channel_id", channelId);
		GroupRoom room = c == null ? 
			(GroupRoom)insertRoom(channelId, title, true, 2, null)
			:
			(GroupRoom)queryRoom(channelId, 2);
		if (c != null) {
			c.close();
		}
		return room;
	}

	/**
	 * Same pattern with type 3 and GuruChatRoom; type-3 rooms are left out of getRoomListByRecent,
	 * which selects room_type<'3'.
	 */
	public final GuruChatRoom findOrCreateSpecialRoom(String channelId, String title) {
		Cursor c = queryRoomByColumn("channel_id", channelId);
		GuruChatRoom room = c == null ? 
			(GuruChatRoom)insertRoom(channelId, title, true, 3, null)
			:
			(GuruChatRoom)queryRoom(channelId, 3);
		if (c != null) {
			c.close();
		}
		return room;
	}

	/**
	 * True when at least one row has this channel_id; a null channelId gives false.
	 */
	public final boolean hasChatRoom(String channelId) {
		Cursor c = queryRoomByColumn("channel_id", channelId);
		if (c == null) {
			return false;
		}
		c.close();
		return true;
	}

	/**
	 * Inserts a row with alerts enabled, reads it back by channel id so the returned object has
	 * the class for roomType, and then sets roomId to the id that insert returned (-1 if the
	 * insert failed).
	 */
	public final ChatRoom insertRoom(String channelId, String title, 
			boolean isAdmin, int roomType, String iconPath) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("channel_id", channelId);
		values.put("room_type", roomType);
		values.put("is_admin", isAdmin ? 1 : 0);
		values.put("enable_alert", 1);
		values.put("icon_path", iconPath);
		
		// type 0 rooms always sort first
		if (roomType == 0) {
			values.put("date", Long.MAX_VALUE);
		}
		long roomId = database.insert("chat_room_tab", null, values);
		ChatRoom room = queryRoom(channelId, roomType);
		room.roomId = roomId;
		return room;
	}

	/**
	 * Deletes every message of the room and zeroes unread, max_id and min_id, so the next message
	 * starts a fresh range in updateRoomAfterMessage. Returns false for a null channel or an
	 * unknown channel. The row is wrapped as a PrivateChatRoom only to read its roomId.
	 */
	public static boolean clearRoomMessages(String channelId) {
		boolean success = false;
		if (null == channelId) {
			return success;
		}
		Cursor cur = database.query("chat_room_tab", null,
				"channel_id = ?",
				new String[] { channelId }, null, null, null);

		if (cur != null && cur.moveToFirst()) {
			ChatRoom room = new PrivateChatRoom(cur);
			cur.close();
			database.delete("im_message_tab",
					"chat_room_id = " + room.roomId, null);
			ContentValues values = new ContentValues();
			values.put("unread", 0);
			values.put("max_id", 0);
			values.put("min_id", 0);
			database.update("chat_room_tab", values, "_id = ?", new String[] { room.roomId + "" });
			success = true;
		}else if(cur != null){
			cur.close();
		}
		return success;
	}

	/**
	 * Messages go first because clearRoomMessages needs the room row to find the room id.
	 */
	public final void deleteRoom(String channelId) {
		clearRoomMessages(channelId);
		database.delete("chat_room_tab", "channel_id = ?",
				new String[] { String.valueOf(channelId) });
	}

	/**
	 * Removes only the row whose _id is 0.
	 */
	public static void deleteDefaultRoom()
	{
		database.delete("chat_room_tab", "_id='0'", null);
	}
	
	/**
	 * roomType only chooses the wrapper: 1 gives a private room, 0 or 2 a group room, 3 a special
	 * room. Any other type, or no matching row, returns null.
	 */
	public static ChatRoom queryRoom(String channelId, int roomType) {
		Cursor c = database.query("chat_room_tab", null, "channel_id = ?",
				new String[] { channelId }, null, null, null);
		ChatRoom room = null;
		if (c != null && c.moveToFirst()) {
			if (roomType == 1) {
				room = new PrivateChatRoom(c);
			}
			else if (roomType == 2 || roomType == 0) {
				room = new GroupRoom(c);
			}
			else if (roomType == 3) {
				room = new GuruChatRoom(c);
			}
		}
		if (c != null) {
			c.close();
		}
		return room;
	}

	/**
	 * Reads the room's stored range, then writes only the bounds the message moves. Example: with
	 * min 100 and max 200, a message sent at 250 sets max_id, date and snippet to that message;
	 * one sent at 50 sets only min_id; one at 150 writes nothing. A sent time of 0 is ignored.
	 */
	private void updateRoomAfterMessage(IMMessage message, long roomId) {
		Cursor cursor = database.query("chat_room_tab", null,
				"_id = ?",
				new String[] { roomId + "" }, null, null, null);
		ChatRoom room = null;
		if (cursor != null && cursor.moveToFirst()) {
			room = new PrivateChatRoom(cursor);
		}
		if (cursor != null) {
			cursor.close();
		}
		if (room == null) {
			Logger2.log("TBChatDBUtils", "fatal error: can't get chat room via _id" + roomId);
			return;
		}
		ContentValues values = new ContentValues();
		
		// widen the room's [min_id, max_id] range to include the message's sent time
		if (message.getSentTime() > room.maxMsgId && message.getSentTime() != 0) {
			values.put("sinppet", message.words);
			values.put("date", message.getSentTime());
			values.put("max_id", message.getSentTime());
			// Bounds of 0/0 mean the room has no range yet, so its first message sets both ends.
			if (room.minMsgId == 0 && room.maxMsgId == 0) {
				values.put("min_id", message.getSentTime());
			}
		}
		if (message.getSentTime() < room.minMsgId && message.getSentTime() != 0) {
			values.put("min_id", message.getSentTime());
			if (room.minMsgId == 0 && room.maxMsgId == 0) {
				values.put("max_id", message.getSentTime());
			}
		}
		// Skips the write when the message fell inside the existing range.
		if (values.size() > 0) {
			database.update("chat_room_tab", values, "_id = ?", new String[] { roomId + "" });
		}
	}

	/**
	 * Overwrites only the snippet; the date and range stay as they were.
	 */
	public static void updateRoomSnippet(ChatRoom room, IMMessage message) {
		ContentValues values = new ContentValues();
		values.put("sinppet", message.words);
		database.update("chat_room_tab", values, "_id = ?", new String[] { room.roomId + "" });
	}

	/**
	 * A positive senderId is taken directly as the room row id. Otherwise the room is found by
	 * channel_id or created on the spot. Returns the message row id from insertWithOnConflict.
	 */
	public synchronized long saveMessage(IMMessage message) {
		long roomId = message.senderId;
		if (roomId <= 0) {
			String channelId = message.channelId;
			Cursor cursor = database.query("chat_room_tab",
					new String[] { "_id" },
					"channel_id = ?",
					new String[] { channelId }, null, null, null);
			if (cursor != null && cursor.moveToFirst()) {
				roomId = cursor.getLong(cursor
						.getColumnIndex(BaseColumns._ID));
			} else {
				ContentValues values = new ContentValues();
				values.put("channel_id", channelId);
				values.put("enable_alert", 1);
				values.put("icon_path", "");
				// sender may be null when message.userId is not a known friend; the title is then
				// stored as null.
				UserInfo sender = getFriend(message.userId);
				if (null == sender && TBApplication.getCurrentUser().getUserId().equals(message.userId)) {
					// no room is created; the message is stored with room id -1
					roomId = -1;
				} else {
					values.put("title", sender != null ? sender.fullName : null);
					// For channel ids starting with "P", the sender's user id is also stored in
					// accounts.
					if (channelId.startsWith("P") && sender != null) {
						values.put("accounts", sender.getUserId());
					}
					roomId = database
							.insert("chat_room_tab", null, values);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		ContentValues values = new ContentValues();
		values.put("user_id", message.userId);
		values.put("words", message.words);
		values.put("type", message.type);
		values.put("msg_id", message.msgId);
		values.put("sent", message.getSentTime());
		values.put("create_ts", message.getCreateTime());
		values.put("status", message.status);
		values.put("chat_room_id", roomId);
		values.put("category", message.category);
		if (message.photoUrl != null) {
			values.put("photo_url", message.photoUrl);
		}
		if (message.thumbUrl != null) {
			values.put("thumb_url", message.thumbUrl);
		}
		
		// With CONFLICT_REPLACE, a row that breaks a uniqueness constraint of the table replaces
		// the old row instead of failing.
		long msgId = database.insertWithOnConflict("im_message_tab", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		// For room id -1 no room row exists, so this logs and returns without changes.
		updateRoomAfterMessage(message, roomId);
		return msgId;
	}

	/**
	 * Blank text fields are skipped so they don't overwrite stored values, and is_admin is only
	 * written together with channel_id. Type-0 rooms keep date Long.MAX_VALUE, so they stay at the
	 * top of date-descending lists. Rooms without a positive roomId are not written.
	 */
	public static void updateRoom(ChatRoom room) {
		ContentValues values = new ContentValues();
		values.put("room_type", room.getRoomType());

		if (!TextUtils.isEmpty(room.channelId)) {
			values.put("channel_id", room.channelId);
			values.put("is_admin", room.isAdmin ? 1 : 0);
		}
		if (!TextUtils.isEmpty(room.title)) {
			values.put("title", room.title);
		}
		if (!TextUtils.isEmpty(room.iconPath)) {
			values.put("icon_path", room.iconPath);
		}
		if (room.getRoomType() == 0) {
			values.put("date", Long.MAX_VALUE);
		} else {
			values.put("date", room.lastActive);
		}
		if (room.roomId > 0 && values.size() > 0) {
			database.update("chat_room_tab", values, "_id = ?", new String[] { room.roomId + "" });
		}
	}

	/**
	 * Status 0 is the state that resetPendingStatus later turns into 1; msgId is taken from the
	 * current time in milliseconds, and id becomes the row id that saveMessage returns.
	 */
	public final IMMessage createMessage(ChatRoom room, String words) {
		IMMessage message = new IMMessage(room, words);
		message.status = 0;
		message.msgId = "" + System.currentTimeMillis();
		message.id = saveMessage(message);
		return message;
	}

	/**
	 * Category 1 marks the message as carrying a photo and thumbnail.
	 */
	public final IMMessage createMediaMessage(ChatRoom room, String words,
			String photoUrl, String thumbUrl) {
		IMMessage message = new IMMessage(room, words);
		message.status = 0;
		message.msgId = "" + System.currentTimeMillis();
		message.photoUrl = photoUrl;
		message.thumbUrl = thumbUrl;
		message.category = 1;
		message.id = saveMessage(message);
		return message;
	}

	/**
	 * Updates in place only when the row at message.id holds a duplicate of this message;
	 * otherwise it inserts through saveMessage, which finds the room from senderId or channelId
	 * rather than from room.
	 */
	public final synchronized void saveOrUpdateMessage(IMMessage message, ChatRoom room) {
		boolean exist = false;
		Cursor cursor = database.query("im_message_tab", null, "_id = ?",
				new String[] { message.id + "" }, null, null, null);
		if (cursor != null && cursor.moveToFirst()) {
			IMMessage m2 = new IMMessage(cursor);
			cursor.close();
			if (m2.isDuplicateOf(message)) {
				exist = true;
			}
		} else if (cursor != null) {
			cursor.close();
		}
		if (exist) {
			updateMessage(message, room.roomId);
		} else {
			saveMessage(message);
		}
	}

	/**
	 * Room id -1 is skipped. Unlike saveMessage, this does not write create_ts or category, so
	 * those keep their stored values.
	 */
	private synchronized void updateMessage(IMMessage message, long roomId) {
		if (roomId != -1) {
			ContentValues values = new ContentValues();
			values.put("user_id", message.userId);
			values.put("words", message.words);
			values.put("type", message.type);
			values.put("msg_id", message.msgId);
			values.put("sent", message.getSentTime());
			values.put("status", message.status);
			values.put("chat_room_id", roomId);

			if (message.photoUrl != null) {
				values.put("photo_url", message.photoUrl);
			}
			if (message.thumbUrl != null) {
				values.put("thumb_url", message.thumbUrl);
			}
			database.update("im_message_tab", values, "_id = ?", new String[] { message.id + "" });
			updateRoomAfterMessage(message, roomId);
		}
	}

	/**
	 * Addresses the message by its row id, not by msgId.
	 */
	public static void updateMessageMedia(long id, Photo photo) {
		ContentValues values = new ContentValues();
		values.put("photo_url", photo.photo);
		values.put("thumb_url", photo.thumbnail);
		database.update("im_message_tab", values, "_id = ?", new String[] { id + "" });
	}

	/**
	 * Moves every message in status 0, in all rooms, to status 1.
	 */
	public static void resetPendingStatus() {
		ContentValues values = new ContentValues();
		values.put("status", 1);
		database.update("im_message_tab", values,
				"status = ?", new String[] { "0" });
	}

	public static int countMessages(ChatRoom room) {
		Cursor cur = database.query("im_message_tab", null,
				"chat_room_id = ?",
				new String[] { room.roomId + "" }, null, null, null);
		int count = 0;
		if (cur != null) {
			count = cur.getCount();
			cur.close();
		}
		return count;
	}

	public final Cursor getRecentMessages(ChatRoom room) {
		return getMessagesPage(room, pageSize);
	}
	
	/**
	 * Returns the newest _pageSize messages in ascending sent order by offsetting past the older
	 * rows. Example: 45 messages and a page of 20 give offset 25, which returns rows 26 to 45; 10
	 * messages clamp the offset to 0. An empty room returns null; otherwise the cursor is on its
	 * first row.
	 */
	public final Cursor getMessagesPage(ChatRoom room, int _pageSize) {
		Cursor cur = null;
		int count = countMessages(room);
		if (count != 0) {
			long pos = count - _pageSize;
			if (pos < 0) {
				pos = 0;
			}
			cur = database.query("im_message_tab", null,
					"chat_room_id = ?",
					new String[] { room.roomId + "" }, null, null,
					"sent ASC", pos + "," + _pageSize);
			cur.moveToFirst();
		}
		return cur;
	}

	/**
	 * Returns messages with status below 2, oldest first, or null instead of an empty cursor.
	 */
	public static Cursor getUnreadMessages(ChatRoom room) {
		Cursor cur = database
				.query("im_message_tab", null,
						"chat_room_id = ? AND status < 2", new String[] { room.roomId
								+ "" }, null, null, "sent ASC");
		if (cur != null) {
			if (cur.getCount() > 0 && cur.moveToFirst()) {
				return cur;
			} else {
				cur.close();
				cur = null;
			}
		}
		return cur;
	}

	/**
	 * Returns a cursor on the first matching row that the caller must close, or null for a null
	 * value or no match. columnName becomes part of the SQL text, so only column names belong
	 * there.
	 */
	private static Cursor queryRoomByColumn(String columnName, String columnValue) {
		Cursor c = null;
		if (columnValue != null) {
			c = database.query("chat_room_tab", null, columnName + " = ?",
					new String[] { columnValue }, null, null, null);
			if (c != null) {
				if (c.moveToFirst()) {
					return c;
				} else {
					c.close();
				}
			}
		}
		return null;
	}

	/**
	 * Rooms of type below 3, newest date first; the caller must close the cursor.
	 */
	public static Cursor getRoomListByRecent() {
		Cursor cur = database.rawQuery("SELECT * FROM chat_room_tab WHERE room_type<'3' order by date desc", null);
		cur.moveToFirst();
		return cur;
	}

	/**
	 * Resets only the room's unread counter; message statuses are left unchanged.
	 */
	public static void clearUnread(long roomId, int type) {
		ContentValues values = new ContentValues();
		values.put("unread", 0);
		database.update("chat_room_tab", values, "_id = ?", new String[] { roomId + "" });
	}
}
