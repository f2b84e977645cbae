package com.alvobex.network;

import android.database.Cursor;

import com.alvobex.chatroom.ChatRoom;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.chatroom.PrivateChatRoom;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.oauth.OAuthResult;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * REST calls to the chat service at R.string.chat_server_url, each carrying the header
 * "Authorization: token <access token>". The pulls answer synchronously; every other call starts a
 * new thread (the sends run on the caller's thread, in order) and answers through a broadcast
 * tagged with the given action.
 *
 * Paths (ids are the server's room _id, the other user's identity or the guru session _id):
 *   POST  /api/token                              -> {key}
 *   GET   /api/{private|rooms|guru}/{id}/messages?from=&to=&limit=  -> [msg], newest first;
 *         from: only newer than that msg _id, to: only older than that msg _id; 404 = no such room
 *   POST  /api/{private|rooms|guru}/{id}/messages  body, img, thumbImg, category, custom -> msg
 *   POST  /api/{private|rooms}/{id}/read           -> {}
 *   GET   /api/rooms                               -> [room] the rooms the user attends
 *   POST  /api/rooms                               title, icon -> room
 *   GET   /api/rooms/{id}                          -> room
 *   PATCH /api/rooms/{id}                          {title, icon} -> room
 *   POST  /api/rooms/{id}/{leave|disband}          -> {}
 *   POST  /api/rooms/{id}/invitations              users (repeated) -> room
 *   POST  /api/rooms/{id}/{kick|empower|revoke}    user -> room
 *   GET   /api/invitations                         -> [room] the rooms the user is invited to
 *   POST  /api/invitations/{id}/{accept|refuse}    -> room
 *   GET   /api/guru/{guruId}/session               -> {_id, guru, asker, hash}
 *   GET   /api/unread/private                      -> [{user_identity, unread}]
 *   GET   /api/unread/rooms                        -> [{room, unread}]
 */
public final class ChatApi extends HttpConnection {
	private static String logTag = "TBChatApi";

	private static String url(String path) {
		return TBApplication.appContext.getString(R.string.chat_server_url) + path;
	}

	private static String token() {
		OAuthResult token = OAuthClient.getInstance().ensureToken();
		return token == null ? "" : token.accessToken;
	}

	/**
	 * The whole reply is kept as data. A 200 reply gets statusCode 200 and keeps the default
	 * errorMessage, which ChatListFragment reads as "no room to open".
	 */
	private static ApiResponse toResponse(JSONObject result) {
		ApiResponse response = new ApiResponse(result, ApiResponse.ONE_DATA_V2);
		if (response.networkStatus == 200) {
			response.statusCode = 200;
		}
		return response;
	}

	/**
	 * The local room row id the screens hold gives the server's room _id (channel_id).
	 */
	private static String channelOf(long roomId) {
		String channelId = null;
		Cursor cursor = ChatRoomDao.getRoomListByRecent();
		if (cursor != null) {
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				if (cursor.getLong(cursor.getColumnIndex("_id")) == roomId) {
					channelId = cursor.getString(cursor.getColumnIndex("channel_id"));
					break;
				}
			}
			cursor.close();
		}
		return channelId;
	}

	private static ArrayList<GroupRoom> parseRooms(ApiResponse response) {
		ArrayList<GroupRoom> rooms = new ArrayList<GroupRoom>();
		try {
			JSONArray array = response.getDataObject().getJSONArray("array");
			for (int i = 0; i < array.length(); i++) {
				rooms.add(new GroupRoom(array.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return rooms;
	}

	private static void post(final String path, final List<NameValuePair> params, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				sendResultBroadcast(toResponse(postWithAuth(url(path), params, token(), 2)), action);
			}
		}).start();
	}

	private static void get(final String path, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				sendResultBroadcast(toResponse(getWithAuth(url(path), null, token(), 2)), action);
			}
		}).start();
	}

	private static List<NameValuePair> userParam(String userId) {
		List<NameValuePair> params = newParamList();
		params.add(new BasicNameValuePair("user", userId));
		return params;
	}

	/**
	 * The key for the socket connection; the reply object itself, without a key on failure.
	 */
	public static JSONObject createSslClient() {
		return postWithAuth(url("/api/token"), null, token(), 2);
	}

	private static ApiResponse fetchMessages(String kind, String channel, String fromId, String toId, int page) {
		List<NameValuePair> params = newParamList();
		params.add(new BasicNameValuePair("from", fromId == null ? "" : fromId));
		params.add(new BasicNameValuePair("to", toId == null ? "" : toId));
		params.add(new BasicNameValuePair("limit", "" + page));
		return toResponse(getWithAuth(url("/api/" + kind + "/" + channel + "/messages?"), params, token(), 3));
	}

	public static ApiResponse fetchPrivateMessages(String channel, String fromId, String toId, int page) {
		return fetchMessages("private", channel, fromId, toId, page);
	}

	public static ApiResponse fetchChatroomMessages(String channel, String fromId, String toId, int page) {
		return fetchMessages("rooms", channel, fromId, toId, page);
	}

	public static ApiResponse fetchGuruMessages(String channel, String fromId, String toId, int page) {
		return fetchMessages("guru", channel, fromId, toId, page);
	}

	/**
	 * Sends one stored message. The server echoes it with custom "localId|deviceTag|createTime",
	 * which updates the local row to sent. On failure the pending messages are marked failed.
	 */
	private static void sendMessage(String kind, IMMessage message, ChatRoom room, String action) {
		List<NameValuePair> params = newParamList();
		params.add(new BasicNameValuePair("body", message.words));
		params.add(new BasicNameValuePair("category", "" + message.category));
		params.add(new BasicNameValuePair("custom", message.id + "|" + TBApplication.deviceId + "|" + message.getCreateTime()));
		if (message.photoUrl != null) {
			params.add(new BasicNameValuePair("img", message.photoUrl));
		}
		if (message.thumbUrl != null) {
			params.add(new BasicNameValuePair("thumbImg", message.thumbUrl));
		}
		JSONObject result = postWithAuth(url("/api/" + kind + "/" + room.channelId + "/messages"), params, token(), 2);
		ApiResponse response = toResponse(result);
		if (response.statusCode == 200) {
			IMMessage sent = new IMMessage(response.getDataObject(), room.channelId);
			ChatRoomDao.getInstance(TBApplication.appContext).saveOrUpdateMessage(sent, room);
			sendResultBroadcast(sent, action);
		} else {
			Logger2.info(logTag, "send failed: " + response.errorMessage);
			ChatRoomDao.resetPendingStatus();
			message.status = 1;
			sendResultBroadcast(message, action);
		}
	}

	public static void sendPrivateMessage(IMMessage message, ChatRoom room, String action) {
		sendMessage("private", message, room, action);
	}

	public static void sendChatroomMessage(IMMessage message, ChatRoom room, String action) {
		sendMessage("rooms", message, room, action);
	}

	public static void sendGuruMessage(IMMessage message, ChatRoom room, String action) {
		sendMessage("guru", message, room, action);
	}

	public static void loadRoom(String channelId, String action) {
		get("/api/rooms/" + channelId, action);
	}

	public static void loadGuruSession(String guruId, String action) {
		get("/api/guru/" + guruId + "/session", action);
	}

	public static void clearGroupUnreadNumber(GroupRoom room, String action) {
		post("/api/rooms/" + room.channelId + "/read", null, action);
	}

	public static void clearPrivateRoomUnreadNumber(PrivateChatRoom room, String action) {
		post("/api/private/" + room.channelId + "/read", null, action);
	}

	public static void clearPrivateUnreadNumber(String userId, String action) {
		post("/api/private/" + userId + "/read", null, action);
	}

	/**
	 * A null title or icon is left as it is.
	 */
	public static void updateRoom(final long roomId, final String title, final String icon, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				JSONObject body = new JSONObject();
				try {
					if (title != null) {
						body.put("title", title);
					}
					if (icon != null) {
						body.put("icon", icon);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				JSONObject result = patchJson(url("/api/rooms/" + channelOf(roomId)),
						new StringEntity(body.toString(), ContentType.APPLICATION_JSON), token());
				sendResultBroadcast(toResponse(result), action);
			}
		}).start();
	}

	/** Posts to /api/rooms/<the room's channel><suffix> on a thread of its own; the reply is broadcast under action. */
	private static void postToRoom(final long roomId, final String suffix, final List<NameValuePair> params, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				sendResultBroadcast(toResponse(postWithAuth(url("/api/rooms/" + channelOf(roomId) + suffix), params, token(), 2)), action);
			}
		}).start();
	}

	public static void disbandRoom(long roomId, String action) {
		postToRoom(roomId, "/disband", null, action);
	}

	public static void leaveRoom(long roomId, String action) {
		postToRoom(roomId, "/leave", null, action);
	}

	/** The invitation's form: one "users" pair per invited user. */
	private static List<NameValuePair> invitees(ArrayList<UserInfo> users) {
		List<NameValuePair> params = newParamList();
		for (UserInfo user : users) {
			params.add(new BasicNameValuePair("users", user.getUserId()));
		}
		return params;
	}

	public static void inviteUsers(ArrayList<UserInfo> users, String channelId, String action) {
		post("/api/rooms/" + channelId + "/invitations", invitees(users), action);
	}

	public static void inviteUsers(ArrayList<UserInfo> users, long roomId, String action) {
		postToRoom(roomId, "/invitations", invitees(users), action);
	}

	/**
	 * The new room is stored locally; on success errorMessage holds its _id.
	 */
	public static void createRoom(final String title, final String icon, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				List<NameValuePair> params = newParamList();
				params.add(new BasicNameValuePair("title", title));
				if (icon != null) {
					params.add(new BasicNameValuePair("icon", icon));
				}
				ApiResponse response = toResponse(postWithAuth(url("/api/rooms"), params, token(), 2));
				if (response.statusCode == 200) {
					ArrayList<GroupRoom> rooms = new ArrayList<GroupRoom>();
					rooms.add(new GroupRoom(response.getDataObject()));
					ChatRoomDao.getInstance(TBApplication.appContext).saveRooms(rooms);
					response = new ApiResponse(200, rooms.get(0).channelId);
				}
				sendResultBroadcast(response, action);
			}
		}).start();
	}

	public static void loadChatRooms(final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				ApiResponse response = toResponse(getWithAuth(url("/api/rooms"), null, token(), 3));
				if (response.statusCode == 200) {
					ChatRoomDao.getInstance(TBApplication.appContext).saveRooms(parseRooms(response));
				}
				sendResultBroadcast(response, action);
			}
		}).start();
	}

	/**
	 * Invited rooms are stored with room type 0, which the room list shows first.
	 */
	public static void loadInvitedRooms(final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				ApiResponse response = toResponse(getWithAuth(url("/api/invitations"), null, token(), 3));
				if (response.statusCode == 200) {
					ArrayList<GroupRoom> rooms = parseRooms(response);
					for (GroupRoom room : rooms) {
						room.resetRoomType(0);
					}
					ChatRoomDao.getInstance(TBApplication.appContext).saveRooms(rooms);
				}
				sendResultBroadcast(response, action);
			}
		}).start();
	}

	private static void loadUnread(final String path, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				JSONObject result = getWithAuth(url(path), null, token(), 3);
				sendResultBroadcast(new ApiResponse(result, "array", ApiResponse.ARRAY_ONLY,
						"callback " + action + " return error ", false), action);
			}
		}).start();
	}

	public static void loadPrivateUnreadNumber(String action) {
		loadUnread("/api/unread/private", action);
	}

	public static void loadGroupUnreadNumber(String action) {
		loadUnread("/api/unread/rooms", action);
	}

	public static void kickUser(String userId, GroupRoom room, String action) {
		post("/api/rooms/" + room.channelId + "/kick", userParam(userId), action);
	}

	public static void empowerUser(String userId, GroupRoom room, String action) {
		post("/api/rooms/" + room.channelId + "/empower", userParam(userId), action);
	}

	public static void revokeUser(String userId, GroupRoom room, String action) {
		post("/api/rooms/" + room.channelId + "/revoke", userParam(userId), action);
	}

	/**
	 * Accepts an invitation: the room is stored as joined, and errorMessage holds its _id.
	 */
	public static void enterRoom(final ChatRoom room, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				ApiResponse response = toResponse(postWithAuth(url("/api/invitations/" + room.channelId + "/accept"), null, token(), 2));
				if (response.statusCode == 200) {
					ArrayList<GroupRoom> rooms = new ArrayList<GroupRoom>();
					rooms.add(new GroupRoom(response.getDataObject()));
					ChatRoomDao.getInstance(TBApplication.appContext).saveRooms(rooms);
					response = new ApiResponse(200, room.channelId);
				}
				sendResultBroadcast(response, action);
			}
		}).start();
	}

	/**
	 * On success errorMessage holds the room _id, which the list deletes locally.
	 */
	public static void refuseInvitation(final ChatRoom room, final String action) {
		new Thread(new Runnable() {
			@Override
			public final void run() {
				ApiResponse response = toResponse(postWithAuth(url("/api/invitations/" + room.channelId + "/refuse"), null, token(), 2));
				if (response.statusCode == 200) {
					response = new ApiResponse(200, room.channelId);
				}
				sendResultBroadcast(response, action);
			}
		}).start();
	}
}
