/*
 * Creates and versions the database file holding the stocklist_tab watch-list table that
 * StockDatabase uses. Any version change drops and recreates stocklist_tab empty, while the
 * per-instrument price tables are left untouched.
 */
package com.market.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public final class StockDbHelper extends SQLiteOpenHelper 
{
	private static final String TABLE_NAME = "stocklist_tab";
	
	public StockDbHelper(Context context) 
	{
		// Version 4; opening a file stored with a different version runs onUpgrade.
		super(context, "tbStockSDK.db", null, 4);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db) 
	{
		String CREATE_TABLE ="CREATE TABLE " + TABLE_NAME
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "stock_code_name NTEXT,"
				+ "stock_exchange NTEXT,"
				+ "stock_country NTEXT,"
				+ "stockvompany NTEXT,"
				+ "stock_enable_alert INTEGER,"
				+ "stock_id NTEXT,"
				+ "stock_current_price REAL,"
				+ "stock_high_bound NTEXT,"
				+ "stock_low_bound NTEXT,"
				+ "stock_high_bound_id NTEXT)";
		db.execSQL(CREATE_TABLE);
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{
		Log.w("new Stockline DB", "Upgrading database from version " + oldVersion
				+ " to " + newVersion + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
		onCreate(db);
	}
}
