/*
 * Keeps followed portfolio ids in follow_portfolio_tab through one writable database held in a
 * static field. Only the constructor opens that database, so getInstance must run before any
 * static method. The insert, delete and lookup methods all read the field and throw
 * NullPointerException while it is still null.
 */
package com.app.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.market.portfolio.PortfolioSummary;

public final class PortfolioDao {
	private static SQLiteDatabase database = null;
	private static PortfolioDao instance = null;
	
	private PortfolioDao(Context ctx) {
		if (database == null) {
			OrderDbHelper helper = new OrderDbHelper(ctx);
			database = helper.getWritableDatabase();
		}
	}
	
	public static synchronized PortfolioDao getInstance(Context ctx) {
		if (instance == null) {
			instance = new PortfolioDao(ctx);
		}
		// busy-wait until the database is no longer locked
		while (database.isDbLockedByCurrentThread() || database.isDbLockedByOtherThreads()); 
		return instance;
	}
	
	public static void addPortfolio(PortfolioSummary portfolio) {
		ContentValues values = new ContentValues();
		values.put("portfolio_id", portfolio.getId());
		// Only portfolio_id is written, so portfolio_name stays NULL. insertOrThrow raises
		// SQLException on failure instead of returning -1.
		database.insertOrThrow("follow_portfolio_tab", null, values);
	}
	
	public static void clearPortfolios() {
		// _id is autoincrement and starts at 1, so this condition matches every row.
		database.delete("follow_portfolio_tab", "_id >= 0 ", null);
	}
	
	public static void savePortfolio(PortfolioSummary portfolio) {
		ContentValues values = new ContentValues();
		values.put("portfolio_id", portfolio.getId());
		database.insertOrThrow("follow_portfolio_tab", null, values);
	}

	public static void deletePortfolio(PortfolioSummary portfolio) {
		database.delete("follow_portfolio_tab", "portfolio_id=?", new String[] { portfolio.getId() });
	}

	/**
	 * Find portfolio in local database
	 */
	public static boolean hasPortfolio(String portfolioId) {
		Cursor c = database.rawQuery("SELECT * FROM follow_portfolio_tab WHERE portfolio_id=?", new String[] { String.valueOf(portfolioId) });
		boolean result = false;
		if (c != null && c.getCount() > 0) {
			result  = true;
			c.close();
		}
		else {
			c.close();
		}
		return result;
	}
}
