/*
 * Represents one chat message, built from a server JSON payload, a local database row, or text the
 * current user sends in a room. JSON parsing fills sender, channel, media links, timestamps, and a
 * local id taken from a pipe-separated custom field. That field's tag and creation time let
 * isDuplicateOf match a server echo against a message this device created. Type 0 marks the
 * current user's own messages.
 */
package com.alvobex.model;

import android.database.Cursor;

import com.alvobex.chatroom.ChatRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.TBApplication;

import org.json.JSONObject;

public final class IMMessage extends ApiResponse {
	public int type = 1;

	public int status = 2;

	public String words = null;

	public String channelId = null;

     private long sentTime = 0;

     private long createTime = 0;

     public String userId = null;

     public long id = -1;

     public long senderId = 0;

     public long localId = 0;

     public String customTag = "";

     public String msgId = "";

     public String photoUrl = null;

     public String thumbUrl = null;

     public int category = 0;


     /**
      * The sender of this message, when it was parsed with a sender object.
      */
     private UserInfo sender = null;


     public IMMessage(JSONObject jsMsg) {
    	 	super(200, "");
		parseFrom(jsMsg);
     }

	public IMMessage(JSONObject jsMsg, String channelId) {
		super(200, "");
		parseFrom(jsMsg);
		this.channelId = channelId;
	}

	/**
	 * Reads columns by name. photo_url and thumb_url are read only when the cursor has those
	 * columns; otherwise they stay null. channelId is not read here, so the overload that takes a
	 * room fills it in.
	 */
	public IMMessage(Cursor c) {
		words = c.getString(c.getColumnIndex("words"));
		id = c.getLong(c.getColumnIndex("_id"));
		type = c.getInt(c.getColumnIndex("type"));
		status = c.getInt(c.getColumnIndex("status"));
		sentTime = c.getLong(c.getColumnIndex("sent"));
		createTime = c.getLong(c.getColumnIndex("create_ts"));
		userId = c.getString(c.getColumnIndex("user_id"));
		msgId = c.getString(c.getColumnIndex("msg_id"));
		category = c.getInt(c.getColumnIndex("category"));
		
		if(c.getColumnIndex("photo_url") != -1){
			photoUrl = c.getString(c.getColumnIndex("photo_url"));
		}
		if(c.getColumnIndex("thumb_url") != -1){
			thumbUrl = c.getString(c.getColumnIndex("thumb_url"));
		}
	}

	/*
	 * Get build a IMMessage object by send message.
	 */
	public IMMessage(ChatRoom room, String message) {

		// Sent and create times come from two separate clock reads. Status 0 and type 0 mark an
		// outgoing message of the current user.
		channelId = room.channelId;
		senderId = room.roomId;
		type = 0;
		sentTime = System.currentTimeMillis();
		createTime = System.currentTimeMillis();
		status = 0;
		words = message;
		userId = TBApplication.getCurrentUser().getUserId();
	}

	public IMMessage() {
		super(200, "");
	}

	public IMMessage(Cursor c, ChatRoom room) {
		this(c);
		channelId = room.channelId;
	}

	public UserInfo getSender(){
		return sender;
	}

	@Override
	public String toString() {
		return "TBIMMessage, channel_id:" + channelId + ", user_id:" + userId
				+ ", words: " + words;
	}

	public long getSentTime() {
		return sentTime;
	}

	public long getCreateTime() {
		return createTime;
	}
	/*
	 * Check whether is duplicate with origin message.
	 */
	public boolean isDuplicateOf(IMMessage TBIMMessage) {

		// Matches only when the other message carries this device's id as its custom tag and both
		// share the same non-zero creation time. Messages without a parsed creation time never
		// match.
		return (TBApplication.deviceId.equals(TBIMMessage.customTag)
				&& this.createTime != 0 && TBIMMessage.createTime != 0 && this.createTime == TBIMMessage.createTime);
	}

	/**
	 * Several keys can set channelId, and later ones win: first the sender identity, then room,
	 * then session.
	 */
	private void parseFrom(JSONObject jsMsg){
		try {
			if (jsMsg.has("_id")) {
				this.msgId = jsMsg.getString("_id");
			}
			// The sender is either an object, giving a UserInfo whose identity becomes both user
			// and channel id, or a plain string id.
			if (jsMsg.has("sender")) {
				JSONObject jSender = jsMsg.optJSONObject("sender");
				if(jSender != null){
					this.sender = new UserInfo(jSender);
					this.userId = jSender.getString("identity");
					this.channelId = this.userId;

				} else{
					this.userId = jsMsg.getString("sender");
				}
			}
			if (jsMsg.has("room")) {
				JSONObject jRoom = jsMsg.optJSONObject("room");
				if (jRoom != null){
					this.channelId = jRoom.getString("_id");
				} else {
					this.channelId = jsMsg.getString("room");
				}
			}
			if (jsMsg.has("session")) {
				this.channelId = jsMsg.getString("session");
			}
			if (TBApplication.getCurrentUser().getUserId().equals(this.userId)) {
				this.type = 0;
			}

			if (jsMsg.has("img")) {
				photoUrl = jsMsg.getString("img");
			}
			if (jsMsg.has("thumbImg")) {
				thumbUrl = jsMsg.getString("thumbImg");
			}
			if (jsMsg.has("created_at_ts")) {
				this.sentTime = jsMsg.getLong("created_at_ts");
			}

			if (jsMsg.has("body")) {
				this.words = jsMsg.getString("body").toString();
			}

			// For example, custom "42|abc|1700" yields id 42, customTag "abc" and createTime 1700.
			// Without a pipe, the hash key supplies the id.
			if (jsMsg.has("custom")) {
				String temp = jsMsg.getString("custom");
				if(temp.contains("|")){
					String[] change = temp.split("\\|");
					this.id = Long.valueOf(change[0]);
					this.customTag = change[1];
					if (change.length > 2)
						this.createTime = Long.valueOf(change[2]);
				}else if(jsMsg.has("hash")){
					this.id = jsMsg.getLong("hash");
				}
			}
			if (jsMsg.has("category")){
				category = jsMsg.getInt("category");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
