/*
 * Keeps one shared SQLite handle in a static field and reads and writes friends_tab rows built
 * from UserInfo, where the is_friend column separates friends (1) from other contacts (0). The
 * handle is opened the first time an instance is constructed, through DatabaseHelper. Most methods
 * are static and use that handle, so getInstance or a subclass constructor must run once before
 * any of them. clearAllTables empties five tables and drops the cached instance, so the next
 * getInstance call builds a new one.
 */
package com.alvobex.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvobex.model.UserInfo;
import com.alvobex.model.UserList;

public class DataStore {
	/**
	 * Shared by this class, every subclass and every static method; it is assigned only in the
	 * constructor.
	 */
	protected static SQLiteDatabase database = null;
    private static DataStore instance = null;
    private Context context;

    /**
     * Reuses a handle that is already open; a handle that is null or closed is replaced by a new
     * writable one.
     */
    protected DataStore(Context context) {
    	this.context = context;
    	if (database == null || !database.isOpen()) {
    		database = new DatabaseHelper(context).getWritableDatabase();
    	}
    }

    /**
     * The first call creates the singleton, and later calls ignore their context and return that
     * same instance.
     */
    public synchronized static DataStore getInstance(Context context) {
		if (instance == null) {
		    instance = new DataStore(context);
		}
    	return instance;
    }

    public final void replaceNonFriends(UserList contacts) {
    	// Removes only the is_friend = 0 rows, so stored friends survive; each inserted row keeps
    	// the isFriend flag of its list entry.
    	database.delete("friends_tab", "is_friend = 0", null);
        database.beginTransaction();
        for (int i=0; i<contacts.users.size(); i++) {
            UserInfo u = contacts.users.get(i);
            ContentValues values = new ContentValues();
            values.put("user_id", u.getUserId());
            values.put("full_name", u.fullName);
            values.put("personal_url", u.personalUrl);
            values.put("is_friend", u.isFriend ? 1 : 0);
            values.put("is_guru", u.isGuru ? 1 : 0);
            database.insert("friends_tab", null, values);
        }
        // Marking the transaction successful before endTransaction commits the inserts; without it
        // endTransaction rolls them back.
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Replace friends info in local storage with the given list.
     *
     * @param contacts Friend info list.
     */
    public static void replaceFriends(UserList contacts) {
    	// Works like replaceNonFriends but clears the is_friend = 1 rows and keeps non-friends.
    	database.delete("friends_tab", "is_friend = 1", null);
        database.beginTransaction();
        for (int i=0; i<contacts.users.size(); i++) {
            UserInfo u = contacts.users.get(i);
            ContentValues values = new ContentValues();
            values.put("user_id", u.getUserId());
            values.put("full_name", u.fullName);
            values.put("personal_url", u.personalUrl);
            values.put("is_friend", u.isFriend ? 1 : 0);
            values.put("is_guru", u.isGuru ? 1 : 0);
            database.insert("friends_tab", null, values);
        }
        database.setTransactionSuccessful();
        database.endTransaction();
    }

    /**
     * Update friend info in local storage database.
     *
     * @param contact Target friend.
     */
    public static void updateFriendInfo(UserInfo contact) {
        // Construct ContentValues
        ContentValues values = new ContentValues();
        // Only the name and url change; is_friend and is_guru keep their stored values, and a
        // user_id with no row changes nothing.
        values.put("full_name", contact.fullName);
        values.put("personal_url", contact.personalUrl);

        // Where clause
        String whereClause = "user_id = ?";
        String[] whereArgs = new String[] { contact.getUserId() };

        // Do updating
        database.update("friends_tab", values, whereClause, whereArgs);
    }

    /**
     * Get a friend from local storage.
     *
     * @param userId The id of target friend.
     * @return The friend object, or null if not found.
     */
    public static UserInfo getFriend(String userId) {
    	UserInfo contact = null;
        String querySql = "SELECT * FROM friends_tab WHERE user_id=?";
        Cursor cursor = database.rawQuery(querySql, new String[] { String.valueOf(userId) });

        if (cursor.getCount() == 0) {
            cursor.close();
        } else {
            // When several rows share the user_id, only the first one is returned.
            cursor.moveToFirst();
            contact = new UserInfo(cursor);
            cursor.close();
        }
        return contact;
    }

    /**
     * @param contact Target friend need to be added.
     */
    public static void insertFriend(UserInfo contact) {
        // Prepare contentValues
        ContentValues values = new ContentValues();
        values.put("user_id", contact.getUserId());
        values.put("full_name", contact.fullName);
        values.put("personal_url", contact.personalUrl);
        // Always stored as a friend, whatever contact.isFriend holds.
        values.put("is_friend", 1);
        values.put("is_guru", contact.isGuru ? 1: 0);

        // Insert
        database.insert("friends_tab", null, values);
    }

    public static Cursor getAllFriends() {
        // Non-friends (0) are listed before friends (1); the caller owns the cursor and must close
        // it.
        String querySql = "SELECT * FROM friends_tab ORDER BY is_friend ASC";
        return database.rawQuery(querySql, null);
    }

    public static void deleteFriend(String friendId) {
    	String[] whereArgs = new String[] { String.valueOf(friendId) };
    	database.delete("friends_tab", "user_id=?", whereArgs);
    }

    public static Cursor searchFriends(String keyword) {
        String querySql = "SELECT * FROM friends_tab"
        		+ " WHERE is_friend='1' AND full_name like ?";
        // The keyword is wrapped in % for a substring match, so an empty keyword matches every
        // friend.
        Cursor cursor = database.rawQuery(querySql, new String[] { "%" + keyword + "%" });
        // The cursor comes back already on its first row; with no matches it has no current row.
        cursor.moveToFirst();
        return cursor;
    }
    
    /**
     * This function will CLEAR ALL DATA TABLE in local storage.
     */
    public final void clearAllTables() {
    	database.delete("chat_room_tab", null, null);
    	database.delete("circle_tab", null, null);
    	database.delete("friends_tab", null, null);
    	database.delete("im_message_tab", null, null);
    	database.delete("sns_message_tab", null, null);
    	// Resets only the DataStore singleton; the static database handle stays open for later
    	// use.
    	instance = null;
    	android.support.v4.app.c.i(context);
    }
}
