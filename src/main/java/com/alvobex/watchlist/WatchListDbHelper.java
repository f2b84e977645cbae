/*
 * Opens watchlist.db at schema version 6 and creates two tables: _watchlist holds named groups,
 * and _watchlist_stock holds each group's stocks, linked by _watchlist_id. An upgrade from any
 * older version drops both tables and recreates them, so every stored row is lost.
 */
package com.alvobex.watchlist;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class WatchListDbHelper extends SQLiteOpenHelper {
    
    public WatchListDbHelper(WatchListProvider provider, Context context) {
        super(context, "watchlist.db", null, 6);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        String CREATE_TABLE_WATCHLIST = "CREATE TABLE IF NOT EXISTS _watchlist ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _name TEXT );";
        
        db.execSQL(CREATE_TABLE_WATCHLIST);
        
        // Price, change and percent are stored as TEXT; StockListAdapter parses _change as a
        // double when it displays it.
        String CREATE_TABLE_WATCHSTOCK = "CREATE TABLE IF NOT EXISTS _watchlist_stock ( _id INTEGER PRIMARY KEY AUTOINCREMENT, _watchlist_id INTEGER, _exchange TEXT, _exchange_symbol TEXT, _symbol TEXT, _text TEXT, _area TEXT, _sequence INTEGER, _price TEXT, _change TEXT, _stock_code TEXT, _alert INTEGER, _change_percent TEXT );";
                
        db.execSQL(CREATE_TABLE_WATCHSTOCK);                
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS _watchlist");
        db.execSQL("DROP TABLE IF EXISTS _watchlist_stock");
        onCreate(db);
    }
}
