/*
 * Chat room of type 2 for a group channel, holding the admins, members and invited users read from
 * the server's room JSON. enter and joinRoom register the room and request the room details, and
 * differ only in the broadcast action. onTick either pulls message pages starting from the newest
 * stored msg_id until a short page arrives, or sends pending messages once pulling is done.
 * handleEvent passes pushed ChatRoomMsg events to onSocketMessage and replaces the member lists on
 * ChatRoomEdited.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GroupRoom extends ChatRoom {
	private String tag = "TBGroupRoom";
	private ArrayList<UserInfo> admins = new ArrayList<UserInfo>();
	private ArrayList<UserInfo> members = new ArrayList<UserInfo>();
	private ArrayList<UserInfo> invitations = new ArrayList<UserInfo>();

	public GroupRoom() {
		super((byte) 0);
		this.roomType = 2;
	}

	public GroupRoom(Cursor cursor) {
		super(cursor);
		this.roomType = 2;
	}

	/**
	 * Reads the optional title, _id, hash and icon, then the invitations, admins and users arrays
	 * in that order. A missing array throws and is caught, which leaves that list and the ones
	 * after it empty. isAdmin becomes true when any admin identity matches the current user.
	 */
	public GroupRoom(JSONObject json) {
		try {
			if (json.has("title")) {
				this.title = json.getString("title");
			}
			
			if (json.has("_id")) {
				this.channelId = json.getString("_id");
			}
			
			if (json.has("hash")) {
				this.roomId = json.getLong("hash");
			}
			
			if (json.has("icon")) {
				this.iconPath = json.getString("icon");
			}
			

			this.roomType = 2;
			
			JSONArray jsonList = json.getJSONArray("invitations");
			for (int i = 0; i < jsonList.length(); i++) {
				UserInfo user = new UserInfo(jsonList.getJSONObject(i));
				this.invitations.add(user);
			}

			jsonList = json.getJSONArray("admins");
			for (int i = 0; i < jsonList.length(); i++) {
				UserInfo user = new UserInfo(jsonList.getJSONObject(i));
				user.isAdmin = true;
				this.admins.add(user);
				if (jsonList.getJSONObject(i).getString("identity")
						.equals(TBApplication.getCurrentUser().getUserId())) {
					this.isAdmin = true;
				}
			}
			jsonList = json.getJSONArray("users");
			for (int i = 0; i < jsonList.length(); i++) {
				UserInfo user = new UserInfo(jsonList.getJSONObject(i));
				this.members.add(user);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns the list itself, not a copy.
	 */
	public final ArrayList<UserInfo> getMembers() {
		return members;
	}
	
	public final ArrayList<UserInfo> getAdmins() {
		return admins;
	}

	@Override
	public final void enter() {
		super.enter();
		ChatApi.loadRoom(this.channelId, "173");
	}

	@Override
	public final void leaveRoom() {
		ChatApi.clearGroupUnreadNumber(this, "");
	}

	/**
	 * Same as enter, except that the room load result uses action "196".
	 */
	public final void joinRoom() {
		super.enter();
		ChatApi.loadRoom(this.channelId, "196");
	}

	@Override
	public final void sendText(String content) {
		saveDraft("");
		sendResultBroadcast(ChatRoomDao.getInstance(TBApplication.appContext).createMessage(this, content), "170");
		ChatConnectionPool.getDataObject();
	}

	@Override
	public final void sendPhoto(Photo newPhoto) {
		sendPhotoMessage(newPhoto);
	}
	
	@Override
	public final void sendMessage(IMMessage message) {
		message.channelId = this.channelId;
		ChatConnectionPool.getDataObject();
	}

	@Override
	public final void loadRoomInfo(String fromMsgId) {
		ApiResponse response = ChatApi.fetchChatroomMessages(
				this.channelId, "", fromMsgId, ChatRoomDao.pageSize);
		if (200 == response.networkStatus)
			pullMessages(response.getDataObject());
	}

	@Override
	public final void onTick(int count) {
		switch (count) {
		case 0:
			resetPull();
			ChatRoomDao.resetPendingStatus();
			break;
		case 2:
			if (1 == pullState) {
				Logger2.info(this.tag, "chat room's status is sending");
				sendPending();
			} else if (pullState == 0) {
				Logger2.info(this.tag, "chat room's status is pulling");
				String toMsgId = "";
				String fromMsgId = null;
				// fromMsgId is null here, so this search always runs: from the last recent row
				// backwards to the first non-empty msg_id. With no rows, fromMsgId stays null.
				if (TextUtils.isEmpty(fromMsgId)) {
					Cursor recentMessages = this.db.getRecentMessages(this);
					if ((recentMessages != null)
							&& (recentMessages.moveToLast())) {
						fromMsgId = recentMessages.getString(recentMessages
								.getColumnIndex("msg_id"));
						while (TextUtils.isEmpty(fromMsgId)) {
							recentMessages.moveToPrevious();
							if (recentMessages.isBeforeFirst()) {
								break;
							}
							fromMsgId = recentMessages.getString(recentMessages
									.getColumnIndex("msg_id"));
						}
					} else {
						Logger2.info(this.tag, "there is nothing in this room:"
								+ this.title);
					}
					if (recentMessages != null) {
						recentMessages.close();
					}

				}

				ApiResponse pullResponse = ChatApi.fetchChatroomMessages(
						this.channelId, fromMsgId, toMsgId,
						ChatRoomDao.pageSize);
				if (200 == pullResponse.networkStatus) {
					int pulledCount = pullMessages(pullResponse.getDataObject());
					Logger2.info(this.tag, "pulled message number is :"
							+ pulledCount);
					Logger2.info(this.tag, "pulling time is: " + pullCount);
					// A full page means more may remain, so the pull repeats on the next tick. On
					// the fourth full page in a row (pullCount 4 > 3), the stored messages are
					// cleared and counting starts again.
					if (pulledCount >= ChatRoomDao.pageSize) {
						this.pullCount += 1;
						if (this.pullCount > 3) {
							this.pullCount = 0;
							ChatRoomDao.clearRoomMessages(this.channelId);
						}
					} else {
						this.pullCount = 0;
						// A short page ends pulling and moves to sending, unless a socket message
						// was dropped in the meantime, in which case one more pull runs.
						if (!this.recvWhilePulling) {
							pullState = 1;
						} else {
							Logger2.info(
									this.tag,
									"recv new msg when pulling, so pull one more time.");
							this.recvWhilePulling = false;
						}
					}
				} else if (404 == pullResponse.networkStatus) {
					// The room was not found: broadcast "193" and stop both pulling and sending.
					sendResultBroadcast(pullResponse, "193");
					pullState = -1;
				} else {
					// Any other status restarts the pull from scratch.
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
	protected final void handleEvent(String event, JSONObject args) {
		if ("ChatRoomCreated".equals(event)) {
			return;
		}
		if ("ChatRoomEdited".equals(event)) {
			Logger2.debug(this.tag, "EVENT_CHAT_ROOM: " + args.toString());
			// Builds a throwaway GroupRoom from the event's room object and copies its lists and
			// admin flag. lastActive is copied from that object too, which the JSON constructor
			// never sets, so it becomes 0.
			GroupRoom chatRoom = new GroupRoom(args.optJSONObject("room"));
			this.admins = chatRoom.admins;
			this.members = chatRoom.members;
			this.invitations = chatRoom.invitations;
			this.isAdmin = chatRoom.isAdmin;
			this.lastActive = chatRoom.lastActive;
			sendResultBroadcast(new ApiResponse(), "178");
			return;
		}
		if ("ChatRoomClosed".equals(event)) {
			return;
		}
		if ("ChatRoomMsg".equals(event)) {
			super.onSocketMessage(args);
			return;
		}
		if ("attendingChatRooms".equals(event)) {
			return;
		}		
		if ("UsersInvited".equals(event)) {
			return;
		}
		if ("UserEmpowered".equals(event)) {
			Logger2.debug(this.tag, "EVENT_HAS_BECOME_CHATROOM_ADMIN: "
					+ args.toString());
			return;
		}
		if ("UserRevoked".equals(event)) {
			Logger2.debug(this.tag, "EVENT_NO_MORE_CHATROOM_ADMIN: "
					+ args.toString());
			return;
		}
		if ("UserKicked".equals(event)) {
			Logger2.debug(this.tag, "EVENT_BE_KICKOUT_CHATROOM: "
					+ args.toString());
			return;
		}
		if ("UserEntering".equals(event)) {
			return;
		}
		if ("UserLeaving".equals(event)) {
		}
	}
}
