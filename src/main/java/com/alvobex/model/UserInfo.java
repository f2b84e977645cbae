/*
 * User profile that extends ApiResponse, so it can travel in result broadcasts; the JSON and
 * three-argument constructors give it status 200. It is built from a server JSON object, from a
 * database row, or from an id, name and URL. formatName builds the displayed full name in locale
 * order, and equals compares users by userId alone.
 */
package com.alvobex.model;

import android.database.Cursor;
import android.text.Html;
import android.text.TextUtils;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.TBApplication;

import java.util.Locale;

import org.json.JSONObject;

public final class UserInfo extends ApiResponse {
	public String email = null;
	public String personalUrl = null;
	/**
	 * 1 unless the JSON has lang_id or subscribe_langs.
	 */
	public int langId = 1;
	public String fullName = null;
	public boolean autoAcceptFriendInvitation = false;
	public boolean autoAcceptCircleInvitation = false;
	public String birthday = null;
	public String gender = null;
	public String introduce = null;
	public boolean isGuru = false;
	public String userId = null;
	public int circleNum = 0;
	public int buzzNum = 0;
	public int postNum = 0;
	public boolean isAdmin = false;
	public String avatar = null;
	/**
	 * Defaults to true; only the cursor constructor and UserList.addStrangers can set it false.
	 */
	public boolean isFriend = true;
	
	public final String getUserId() {
		return this.userId;
	}

	/** The name the user signs in with: the e-mail. */
	public final String getUserName() {
		return this.email;
	}
	
	public UserInfo(String userId, String fullName, String personalUrl) {
		super(200, "");
		this.userId = userId;
		this.fullName = fullName;
		this.personalUrl = personalUrl;
	}
	
	/**
	 * Every key is optional, and only present keys overwrite the defaults. Any exception stops
	 * reading but keeps the fields set before it; for example, a non-numeric lang_id leaves
	 * birthday, gender and all later fields unset.
	 */
	public UserInfo(JSONObject json) {
		super(200, "");
		try {
			if (json.has("email")) {
				this.email = json.getString("email");
			}
			
			// fullName is set only when all three name parts are present.
			if (json.has("first_name") && json.has("m_name") && json.has("last_name")) {
				this.fullName = formatName(json.getString("first_name"), json.getString("m_name"), json.getString("last_name"));
			}
			
			if (json.has("identity")) {
				this.userId = json.getString("identity");
			}
			
			if (json.has("avatar")) {
				this.personalUrl = json.getString("avatar");
			}
			
			if (json.has("lang_id")) {
				this.langId = json.getInt("lang_id");
			}
			
			if (json.has("timezone_id")) {
				int timezone_id = json.getInt("timezone_id");
			}
			
			if (json.has("birthday")) {
				this.birthday = json.getString("birthday");
			}
			
			if (json.has("gender")) {
				this.gender = json.getString("gender");
			}
			
			if (json.has("phone")) {
				String phone = json.getString("phone");
			}
			
			if (json.has("auto_accept_friend_invitation")) {
				this.autoAcceptFriendInvitation = json.getBoolean("auto_accept_friend_invitation");
			}
			
			if (json.has("auto_accept_circle_invitation")) {
				this.autoAcceptCircleInvitation = json.getBoolean("auto_accept_circle_invitation");
			}
			
			if (json.has("introduce")) {
				this.introduce = json.getString("introduce");
			}
			
			if (json.has("brief")) {
				String brief = json.getString("brief");
			}
			
			if (json.has("circle_num")) {
				this.circleNum = json.getInt("circle_num");
			}
			
			if (json.has("buzz_num")) {
				this.buzzNum = json.getInt("buzz_num");
			}
			
			if (json.has("post_num")) {
				this.postNum = json.getInt("post_num");
			}
			
			if (json.has("is_admin")) {
				this.isAdmin = json.getBoolean("is_admin");
			}
			
			if (json.has("is_guru")) {
				this.isGuru = json.getBoolean("is_guru");
			}
			
			// Read after lang_id, so it wins when both keys are present.
			if (json.has("subscribe_langs")) {
				this.langId = json.getInt("subscribe_langs");
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Unescapes each non-empty part with Html.fromHtml and appends a space to it. Chinese locales
	 * give last then first name and drop the middle name; other locales give first, middle, last.
	 * For example, "X", "", "Y" gives "X Y " in English and "Y X " in Chinese. A null part throws.
	 */
	public static String formatName(String firstname, String middlename, String lastname) {
		if (firstname.length() != 0) {
			firstname = Html.fromHtml(firstname).toString() + " ";
		}
		if (middlename.length() != 0) {
			middlename = Html.fromHtml(middlename).toString() + " ";
		}
		if (lastname.length() != 0) {
			lastname = Html.fromHtml(lastname).toString() + " ";
		}

		Locale currentLocale = TBApplication.appContext.getResources().getConfiguration().locale;
		if (currentLocale.equals(Locale.CHINA) || currentLocale.equals(Locale.TAIWAN)
				|| currentLocale.equals(Locale.TRADITIONAL_CHINESE)
				|| currentLocale.equals(Locale.SIMPLIFIED_CHINESE)) {
			return lastname + firstname;
		} else {
			return firstname + middlename + lastname;
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		// True only when the other user's userId is non-empty and equal to this one, so two users
		// without ids are never equal.
		String str = ((UserInfo) obj).userId;
		if (!TextUtils.isEmpty(str)) {
			return str.equals(this.userId);
		} else {
			return false;
		}
	}
	
	/**
	 * Reads only the name, id, URL, avatar and the friend and guru flags; is_friend and is_guru
	 * count as true for any non-zero value.
	 */
	public UserInfo(Cursor cursor) {
		this.fullName = cursor.getString(cursor.getColumnIndex("full_name"));
		this.userId = cursor.getString(cursor.getColumnIndex("user_id"));
		this.personalUrl = cursor.getString(cursor.getColumnIndex("personal_url"));
		this.fullName = cursor.getString(cursor.getColumnIndex("full_name"));
		this.avatar = cursor.getString(cursor.getColumnIndex("avatar"));
		
		int is_friend = cursor.getInt(cursor.getColumnIndex("is_friend"));
		if (is_friend == 0) {
			this.isFriend = false;
		} else {
			this.isFriend = true;
		}
		
		int is_guru = cursor.getInt(cursor.getColumnIndex("is_guru"));
		if (is_guru == 0) {
			this.isGuru = false;
		} else {
			this.isGuru = true;
		}
	}
}
