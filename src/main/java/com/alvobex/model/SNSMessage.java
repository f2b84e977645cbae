/*
 * Represents one social feed message, filled from a server JSON object or from a local database
 * row. On the JSON path every key is optional. The author is built from identity, avatar, and
 * either the formatted personal name or a media name, and the photo array is kept as JSON text.
 * The cursor path reads the same data from prefixed columns, plus the owning circle id. Messages
 * are equal by message id alone.
 */
package com.alvobex.model;

import android.database.Cursor;

import com.alvobex.network.ApiResponse;

import org.json.JSONObject;

public final class SNSMessage extends ApiResponse {

	public static String logTag = "TBSNMessage";

	public String targetType = "Wall";

	public UserInfo author;

	public int contentType = 1;

	public long messageId = -1;

	public String title = "";

	public String content = "";

	/**
	 * bull and bear stay at -1 when the JSON lacks them, which sets them apart from a real zero.
	 */
	public int bull = -1;

	public int bear = -1;

     public int buzz;

	public long createdAt;

	public boolean isBuzzed;
	
	public boolean isBullBeared;

	public int repliesCount;

	public int shareNum;

	public String photos;
	
	public String mediaLink;
	
	public String link;


     public long belongCircleId;


	public SNSMessage() {
		super(200, "");
	}

	public SNSMessage(JSONObject jObj) {
		super(200, "");

        // Empty-string defaults let the author be built even when no author keys are present.
        String identity = "";
        String avatar = "";
        String name = "";

		try {
			if (jObj.has("message_id")) {
				messageId = jObj.getLong("message_id");
			}

            if(jObj.has("author_identity")){
                identity = jObj.getString("author_identity");
            }

            if(jObj.has("author_avatar")){
                avatar = jObj.getString("author_avatar");
            }

			// The personal name is used only when all three parts are present; media_name, when
			// present, replaces it.
			if (jObj.has("author_first_name")
				&& jObj.has("author_m_name")
				&& jObj.has("author_last_name")) {
				name = UserInfo.formatName(jObj.getString("author_first_name"),
						jObj.getString("author_m_name"),
						jObj.getString("author_last_name"));
			}

			if(jObj.has("media_name")){
				name = jObj.getString("media_name");
			}

            this.author = new UserInfo(identity, name, avatar);

			if (jObj.has("title")) {
				this.title = jObj.getString("title");
			}

			if (jObj.has("content")) {
				this.content = jObj.getString("content");
			}

			if (jObj.has("share_num")) {
				this.shareNum = jObj.getInt("share_num");
			}

			if (jObj.has("target_type")) {
				this.targetType = jObj.getString("target_type");
			}

			if (jObj.has("content_type")) {
				this.contentType = jObj.getInt("content_type");
			}

			if (jObj.has("created_at")) {
				this.createdAt = jObj.getLong("created_at");
			}

			if (jObj.has("bull")) {
				bull = jObj.getInt("bull");
			}

			if (jObj.has("buzz")) {
				buzz = jObj.getInt("buzz");
			}

			if (jObj.has("bear")) {
				bear = jObj.getInt("bear");
			}

			if (jObj.has("is_buzzed")) {
				isBuzzed = jObj.getBoolean("is_buzzed");
			}

			if (jObj.has("is_bull_beared")) {
				isBullBeared = jObj.getBoolean("is_bull_beared");
			}

			if (jObj.has("replies_count")) {
				repliesCount = jObj.getInt("replies_count");
			}

			// Stores the array serialized as JSON text rather than as parsed objects.
			if (jObj.has("photos")) {
				photos = jObj.getJSONArray("photos").toString();
			}
			
			if (jObj.has("media_link")) {
				mediaLink = jObj.getString("media_link");
			}
			if (jObj.has("link")) {
				link = jObj.getString("link");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Read SNS Message from local database
	 */
	public SNSMessage(Cursor c) {
		// Column names differ from the JSON keys, mostly by an sns_ prefix. isBullBeared,
		// mediaLink and link are not read from the row and keep their defaults. is_buzz counts as
		// true only when it equals 1.
		super(200, "");

		String userId = c.getString(c.getColumnIndex("sns_user_id"));
		String name = c.getString(c.getColumnIndex("sns_user_fullname"));
		String avatar = c.getString(c.getColumnIndex("sns_user_avatar"));
		this.author = new UserInfo(userId, name, avatar);

		this.messageId = c.getLong(c.getColumnIndex("sns_message_id"));
		this.targetType = c.getString(c.getColumnIndex("sns_target_type"));
		this.contentType = c.getInt(c.getColumnIndex("sns_content_type"));
		this.title = c.getString(c.getColumnIndex("title"));
		this.content = c.getString(c.getColumnIndex("sns_content"));
		this.buzz = c.getInt(c.getColumnIndex("sns_buzz"));
		this.bull = c.getInt(c.getColumnIndex("sns_bull"));
		this.shareNum = c.getInt(c.getColumnIndex("sns_share_number"));
		this.bear = c.getInt(c.getColumnIndex("sns_bear"));
		this.createdAt = c.getLong(c.getColumnIndex("sns_create_at"));
		this.repliesCount = c.getInt(c.getColumnIndex("sns_replies_count"));
		this.belongCircleId = c.getLong(c.getColumnIndex("belong_circle_id"));
		this.photos = c.getString(c.getColumnIndex("photo_list"));
		this.isBuzzed = c.getInt(c.getColumnIndex("is_buzz")) == 1;
	}

	@Override
	public boolean equals(Object obj) {
		return messageId == ((SNSMessage) obj).messageId;
	}

	/**
	 * Sets errCode to 200 and errorMessage to empty and leaves the message data untouched.
	 */
	public void resetStatus() {
		errCode = 200;
		errorMessage = "";
	}

}
