/*
 * Parses one reply to an SNS message and builds its author from the identity, formatted name and
 * avatar fields. Replies are equal when they share the parent message id.
 */
package com.alvobex.model;

import com.alvobex.network.ApiResponse;

import org.json.JSONObject;

public final class ReplyMessage extends ApiResponse {
	public long replyId = -1;

	public long messageId = -1;

	public UserInfo author;
	
	public String content;

	public long createdAt;

	public int buzz = -1;

	public boolean isBuzzed = false;
	
	public String photos;
	
	private String authorIdentity;
	
	private String authorAvatar;

	public ReplyMessage() {
		super(200, "");
	}

	public ReplyMessage(JSONObject jObj) {
		super(200, "");
		try {
			// Author fields, content, times and ids are required. A missing one stops parsing
			// there and prints the stack trace. For example, a missing content leaves createdAt 0
			// and both ids at -1.
			authorIdentity = jObj.getString("author_identity");
			String name = UserInfo.formatName(
                    jObj.getString("author_first_name"),
                    jObj.getString("author_m_name"),
                    jObj.getString("author_last_name"));
			// photos and is_buzzed are optional; photos keeps the array as JSON text.
			if(jObj.has("photos")){
				this.photos = jObj.getJSONArray("photos").toString();
			}
			if (jObj.has("is_buzzed")) {
				isBuzzed = jObj.getBoolean("is_buzzed");
			}
			this.authorAvatar = jObj.getString("author_avatar");
			this.author = new UserInfo(authorIdentity, name, authorAvatar);
			this.content = jObj.getString("content");
			this.createdAt = jObj.getLong("created_at");
			this.messageId = jObj.getLong("message_id");
			this.replyId = jObj.getLong("reply_id");
			this.buzz = jObj.getInt("buzz");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	@Override
	public boolean equals(Object obj) {
		return messageId == ((ReplyMessage) obj).messageId;
	}
}
