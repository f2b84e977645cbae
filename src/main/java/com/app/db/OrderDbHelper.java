/*
 * Opens the SQLite database holding follow_portfolio_tab, a table with an autoincrement _id and
 * text portfolio_name and portfolio_id columns. SQLiteOpenHelper calls onCreate on the first open
 * and onUpgrade when the stored version is below DATABASE_VERSION.
 */
package com.app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class OrderDbHelper extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "tbOrderSDK.db";
	/**
	 * Raising this number makes the next open run onUpgrade, which drops every stored row.
	 */
	private static final int DATABASE_VERSION = 1;
	
	public OrderDbHelper( Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS follow_portfolio_tab ( _id INTEGER PRIMARY KEY AUTOINCREMENT," +
				   " portfolio_name TEXT," +
				   " portfolio_id TEXT);");
	}
	
	/**
	 * Drops and recreates the table when the database version changes
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion ) {
		Log.w("new Appco DB", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS follow_portfolio_tab");
		onCreate(db);
	}
}
