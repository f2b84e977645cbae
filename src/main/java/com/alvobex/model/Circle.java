/*
 * Builds a circle record from a database cursor row, from a JSON object carrying its own id, or
 * from a JSON object paired with an id the caller supplies. Each constructor passes status 200 and
 * an empty message to the parent response type. Fields missing from the source keep the defaults
 * declared below. Two circles are equal when name, type and id all match.
 */
package com.alvobex.model;

import android.database.Cursor;

import com.alvobex.network.ApiResponse;

import org.json.JSONObject;

public final class Circle extends ApiResponse {
	public int status = 0;

	public int mute = 0;

	public String name = null;

	public long id = 0;

	public String type = "1";

	public String icon = null;

	public String cover = null;
	
	public String desc = null;

	public boolean isAdmin = false;
	
	public int memberNum = 0;
	
	public int unreadNum = 0;
	
    public long updateTime;

	/**
	 * Placeholder that holds only the id; every other field keeps its default, such as type "1".
	 */
	public Circle(long id) {
		super(200, "");
		this.id = id;
	}

	/**
	 * Reads columns by name, so the cursor must sit on a row whose projection includes each column
	 * used here. Any non-zero is_admin value means true.
	 */
	public Circle(Cursor c) {
		super(200, "");

		name = c.getString(c.getColumnIndex("name"));
		id = c.getLong(c.getColumnIndex("id"));
		type = c.getString(c.getColumnIndex("type"));
		isAdmin = c.getInt(c.getColumnIndex("is_admin")) != 0;

		status = c.getInt(c.getColumnIndex("circle_status"));
		memberNum = c.getInt(c.getColumnIndex("member_num"));
		mute = c.getInt(c.getColumnIndex("circle_mute"));
		updateTime = c.getLong(c.getColumnIndex("circle_update_time"));
		unreadNum = c.getInt(c.getColumnIndex("circle_unread_num"));	
		icon = c.getString(c.getColumnIndex("icon"));
		cover = c.getString(c.getColumnIndex("cover"));
		desc = c.getString(c.getColumnIndex("desc"));
	}

	/**
	 * The keys name, icon, cover and desc are read in order. If one is missing, parsing stops
	 * there and the stack trace is printed. The later fields, including the supplied id, then stay
	 * at their defaults.
	 */
	public Circle(JSONObject jObj,long circleId) {
		super(200, "");
		try {
			this.name = jObj.getString("name");
			this.icon = jObj.getString("icon");
			this.cover = jObj.getString("cover");
			this.desc = jObj.getString("desc");
			this.id = circleId;
			if (jObj.has("type")) {
				this.type = jObj.getString("type");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	

	/**
	 * Only name is required; every other key is read only when present, so a partial object still
	 * yields a circle.
	 */
	public Circle(JSONObject jObj) {
		super(200, "");
		try {
			this.name = jObj.getString("name");
			if (jObj.has("id")) {
				this.id = jObj.getLong("id");
			}
			if (jObj.has("type")) {
				this.type = jObj.getString("type");
			}
			if (jObj.has("is_admin")) {
				this.isAdmin = jObj.getBoolean("is_admin");
			}			
			if (jObj.has("icon")) {
				this.icon = jObj.getString("icon");
			}
			if (jObj.has("cover")) {
				this.cover = jObj.getString("cover");
			}
			if (jObj.has("desc")) {
				this.desc = jObj.getString("desc");
			}
			if (jObj.has("member_num")) {
				this.memberNum = jObj.getInt("member_num");
			}	
			if (jObj.has("unread_num")) {
				this.unreadNum = jObj.getInt("unread_num");
			}	
			if (jObj.has("updated_at")) {
				this.updateTime = jObj.getLong("updated_at");
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean equals(Object obj) {
		// The name comparison handles null, but type is dereferenced directly.
		return (name == null ? ((Circle) obj).name == null : name.equals(((Circle) obj).name))
				&& type.equals(((Circle) obj).type)
				&& id == ((Circle) obj).id;
	}
}
