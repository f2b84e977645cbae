/*
 * Keeps circles in circle_tab, grouped by circle_status. saveCircleList replaces all rows of one
 * status with the given list, and saveCircle inserts or updates a single circle by id. The read
 * methods return open cursors that callers must close.
 */
package com.alvobex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alvobex.model.Circle;
import com.alvobex.model.CircleList;

public final class CircleDao extends DataStore {

	private static CircleDao sInstance;
	private CircleDao(Context context) {
		super(context);
	}

	public synchronized static CircleDao getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new CircleDao(context);
		}
		return sInstance;
	}

	/**
	 * Circles with the given status, most recently updated first.
	 */
	public static Cursor getCirclesByStatus(int status) {
		Cursor cur = database
				.rawQuery("SELECT * FROM circle_tab WHERE circle_status='"
						+ status
						+ "' ORDER BY circle_update_time DESC", null);
		return cur;
	}

	/**
	 * The key is wrapped in % signs so it matches anywhere in the name; any % or _ inside key also
	 * acts as a LIKE wildcard.
	 */
	public static Cursor searchCircles(String key) {
		Cursor cur = database
				.rawQuery("SELECT * FROM circle_tab WHERE name like ? ORDER BY circle_update_time DESC",
						new String[] { "%" + key + "%" });
		return cur;
	}

	/**
	 * Circles with status below 2, with lower statuses listed first.
	 */
	public static Cursor getActiveCircles() {
		Cursor cur = database
				.rawQuery("SELECT * FROM circle_tab WHERE circle_status<'2' ORDER BY circle_status ASC", null);
		return cur;
	}

	public static int countCirclesByStatus(int status) {
		Cursor cursor = database.rawQuery("SELECT * FROM circle_tab WHERE circle_status='" + status
				+ "'", null);
		int count = 0;
		if (cursor != null) {
			count = cursor.getCount();
			cursor.close();
		}
		return count;
	}

	/**
	 * Deletes every row of that status and then inserts the list, so an empty list simply clears
	 * that status.
	 */
	public synchronized static void saveCircleList(CircleList circleList, int status) {
		database.delete("circle_tab", "circle_status='"
				+ status + "'", null);
		for (int i = 0; i < circleList.circles.size(); i++) {
			Circle c = circleList.circles.get(i);
			ContentValues values = new ContentValues();
			values.put("id", c.id);
			values.put("name", c.name);
			values.put("type", c.type);
			values.put("is_admin", c.isAdmin ? 1 : 0);
			values.put("desc", c.desc);
			values.put("icon", c.icon);
			values.put("cover", c.cover);
			values.put("circle_status", status);
			values.put("member_num", c.memberNum);
			values.put("circle_update_time", c.updateTime);
			values.put("circle_unread_num", c.unreadNum);
			database.insert("circle_tab", null, values);
		}
	}

	/**
	 * Looks up rows with the same id; if one exists, every row with that id is updated, otherwise
	 * a new row is inserted. The Circle built from the cursor serves only as an existence check.
	 */
	public final void saveCircle(Circle circle){
		ContentValues values = new ContentValues();
		values.put("id", circle.id);
		values.put("name", circle.name);
		values.put("type", circle.type);
		values.put("is_admin", circle.isAdmin ? 1 : 0);
		values.put("desc", circle.desc);
		values.put("icon", circle.icon);
		values.put("cover", circle.cover);
		values.put("circle_status", circle.status);
		values.put("member_num", circle.memberNum);
		values.put("circle_update_time", circle.updateTime);
		values.put("circle_unread_num", circle.unreadNum);
		
		long id = circle.id;
		Circle circle2 = null;
		Cursor c = database.rawQuery("SELECT * FROM circle_tab WHERE id='" +id+ "'", null);

		c.moveToFirst();
		if (c.getCount() == 0) {
			c.close();
		}else{
			circle2 = new Circle(c);
			c.close();
		}
		if(circle2 != null){
			database.update("circle_tab", values, "id='"+circle.id+"'", null);
		}
		else{
			database.insert("circle_tab", null, values);
		}
	}
	
	public static void deleteCircle(long id) {
		database.delete("circle_tab", "id='" + id + "'", null);
	}
}
