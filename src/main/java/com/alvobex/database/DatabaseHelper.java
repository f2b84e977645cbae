/*
 * Builds the local schema once, when SQLiteOpenHelper opens a database that does not yet exist.
 * onCreate runs five CREATE TABLE statements. onUpgrade is empty, so raising DATABASE_VERSION by
 * itself leaves the tables of an existing database unchanged.
 */
package com.alvobex.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the app's local database and creates the tables that DataStore, ChatRoomDao, CircleDao
 * and SnsMessageStore read and write, with the columns they use. Each table has an _id row id
 * for the cursor adapters.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "alvobex.db";
    /**
     * SQLiteOpenHelper compares this value with the version stored in the database file. onCreate
     * never runs again for a file that already exists.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Both flag columns default to 0, so a friend row inserted without them reads as neither
        // friend nor guru.
        db.execSQL("CREATE TABLE friends_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                + " full_name TEXT, personal_url TEXT, avatar TEXT, is_friend INTEGER DEFAULT 0,"
                + " is_guru INTEGER DEFAULT 0)");
        // Unlike the other flags, enable_alert defaults to 1, so a room stored without that value
        // has its alerts turned on.
        db.execSQL("CREATE TABLE chat_room_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT,"
                + " channel_id TEXT, room_type INTEGER DEFAULT 0, is_admin INTEGER DEFAULT 0,"
                + " enable_alert INTEGER DEFAULT 1, icon_path TEXT, date INTEGER DEFAULT 0,"
                + " unread INTEGER DEFAULT 0, sinppet TEXT, max_id INTEGER DEFAULT 0,"
                + " min_id INTEGER DEFAULT 0, accounts TEXT)");
        // Because msg_id is UNIQUE, inserting a second row with the same msg_id fails the
        // constraint. SQLite still allows several rows whose msg_id is NULL.
        db.execSQL("CREATE TABLE im_message_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                + " words TEXT, type INTEGER DEFAULT 0, msg_id TEXT UNIQUE, sent INTEGER DEFAULT 0,"
                + " create_ts INTEGER DEFAULT 0, status INTEGER DEFAULT 0, chat_room_id INTEGER,"
                + " category INTEGER DEFAULT 0, photo_url TEXT, thumb_url TEXT)");
        // desc is quoted because it is an SQL keyword and would not parse as a bare column name.
        db.execSQL("CREATE TABLE circle_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT, id TEXT, name TEXT,"
                + " type TEXT, is_admin INTEGER DEFAULT 0, \"desc\" TEXT, icon TEXT,"
                + " cover TEXT, circle_status INTEGER DEFAULT 0, member_num INTEGER DEFAULT 0,"
                + " circle_update_time INTEGER DEFAULT 0, circle_unread_num INTEGER DEFAULT 0,"
                + " circle_mute INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE sns_message_tab (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sns_message_id INTEGER, sns_user_id TEXT, sns_user_fullname TEXT,"
                + " sns_user_avatar TEXT, sns_content TEXT, sns_bull INTEGER DEFAULT 0,"
                + " sns_bear INTEGER DEFAULT 0, sns_buzz INTEGER DEFAULT 0, sns_content_type INTEGER,"
                + " sns_target_type TEXT, sns_create_at INTEGER, sns_replies_count INTEGER DEFAULT 0,"
                + " title TEXT, sns_share_number INTEGER DEFAULT 0, belong_circle_id TEXT,"
                + " photo_list TEXT, is_buzz INTEGER DEFAULT 0)");
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file, and changes
     * nothing.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
