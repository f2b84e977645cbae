/*
 * Stores a watch list of instruments in stocklist_tab and keeps a separate price-history table for
 * each instrument, named from its exchange, symbol and country. One static SQLiteDatabase is
 * opened lazily by getInstance and used by the static and instance methods alike, so getInstance
 * must run before any of them. save inserts the list row and creates the price table, and remove
 * drops both. savePrices appends only bars newer than those already stored and keeps the newest
 * 128 per period, and loadPrices reads one period back.
 */
package com.market.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.market.portfolio.Instrument;
import com.market.portfolio.QuoteState;

import java.util.ArrayList;
import java.util.Calendar;

public final class StockDatabase 
{
	private static StockDatabase instance = null;
	private static SQLiteDatabase database = null;
	/**
	 * Holds the unquoted name of the price table most recently created, set by createPriceTable.
	 */
	private static String currentTableName = "";

	private StockDatabase(Context context)
	{
		if (database == null)
		{
			StockDbHelper dbHelper = new StockDbHelper(context);
			database = dbHelper.getWritableDatabase();
		}
	}

	public static synchronized StockDatabase getInstance(Context context)
	{
		if (instance == null)
		{
			instance = new StockDatabase(context);
		}
		// Callers block here, yielding, until no other thread holds the database lock, even when
		// the instance already existed.
		while(!database.isDbLockedByCurrentThread() && database.isDbLockedByOtherThreads())
		{
			// wait until another thread no longer holds the database lock
			Thread.yield();
		}
		return instance;
	}
	
	/**
	 * Example: exchange "EX", symbol "AB-C.D", country "US" gives "EX_AB_C_dot_D_US"; dashes
	 * become underscores first, then each dot becomes "_dot_".
	 */
	private static String tableNameFor(Instrument stock)
	{
		String tableName = ""+stock.exchange+"_"+stock.symbol.replace("-", "_");
		tableName=tableName.replaceAll("\\.", "_dot_")+"_"+stock.country;
		return tableName;
	}

	private static String quotedTableName(Instrument stock)
	{
		// Wraps the name in double quotes and doubles any embedded quote so it is read as one SQL
		// identifier; priceTableExists uses the unquoted form because it compares against
		// sqlite_master's name column.
		return "\"" + tableNameFor(stock).replace("\"", "\"\"") + "\"";
	}

	/**
	 * Matches on symbol and exchange only, while update, remove and findStock also match on
	 * country.
	 */
	public final synchronized boolean contains(Instrument stock)
	{
		boolean contains = false;
		String selection = "SELECT * FROM stocklist_tab WHERE stock_code_name=? AND stock_exchange=?";
		Cursor cursor = database.rawQuery(selection,
				new String[] { String.valueOf(stock.symbol), String.valueOf(stock.exchange) });

		if (cursor != null)
		{
			cursor.moveToFirst();
			if (cursor.getCount() == 0)
			{
				cursor.close();
			}
			else
			{
				cursor.close();
				contains = true;
			}
		}
		return contains;
	}

	/**
	 * Returns true only when a new row was inserted; an instrument already listed is updated in
	 * place and false is returned.
	 */
	public final synchronized boolean save(Instrument stock)
	{
		boolean result = false;

		if (stock != null)
		{
			if (this.contains(stock))
			{
				// updateStock matches the row by symbol, country and exchange.
				StockDatabase.updateStock(stock);
			}
			else
			{
				ContentValues values = new ContentValues();
				values.put("stock_code_name", stock.symbol);
				values.put("stock_country", stock.country);
				values.put("stockvompany", stock.text);
				values.put("stock_exchange", stock.exchange);
				values.put("stock_enable_alert", stock.hasBand ? 1 : 0);
				values.put("stock_high_bound", stock.upperLimit);
				values.put("stock_low_bound", stock.lowerLimit);
				values.put("stock_high_bound_id", stock.bandId);
				
				// insertOrThrow throws on failure, so the price table is created only after the
				// list row exists.
				database.insertOrThrow("stocklist_tab", null, values);
				createPriceTable(stock);
				result = true;
			}
		}

		return result;
	}

	public final synchronized void remove(Instrument stock)
	{
		dropPriceTable(stock);
		database.delete("stocklist_tab", "stock_code_name=? AND stock_country=? AND stock_exchange=?",
				new String[] { String.valueOf(stock.symbol), String.valueOf(stock.country),
						String.valueOf(stock.exchange) });
	}

	/**
	 * Returns the first row carrying this band id, or null when none does.
	 */
	public final Instrument findByHighBoundId(String bandId)
	{
		Instrument instrument = null;
		Cursor cursor = database.rawQuery("SELECT * FROM stocklist_tab WHERE stock_high_bound_id=?",
				new String[] { String.valueOf(bandId) });
		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				instrument = readStock(cursor);
				cursor.close();
			}
			else
				cursor.close();
		}

		return instrument;
	}

	/**
	 * Always returns true, whether or not a row matched.
	 */
	public static boolean updateStock(Instrument stock)
	{
		ContentValues values = new ContentValues();
		values.put("stock_code_name", stock.symbol);
		values.put("stock_country", stock.country);

		if (stock.text != null)
		{
			values.put("stockvompany", stock.text);
		}

		values.put("stock_exchange", stock.exchange);
		// Alert columns are written only for a non-empty bandId, so an instrument without one
		// leaves the stored alert settings unchanged.
		if (stock.bandId != null && stock.bandId.length() > 0)
		{
			values.put("stock_enable_alert", 1);
			values.put("stock_high_bound_id", stock.bandId);
			values.put("stock_high_bound", stock.upperLimit);
			values.put("stock_low_bound", stock.lowerLimit);
		}

		// A price of 0 is treated as absent and keeps the stored price.
		if (stock.price != 0)
		{
			values.put("stock_current_price", stock.price);
		}

		database.update("stocklist_tab", values, "stock_code_name = ? AND stock_country = ? AND stock_exchange = ?",
				new String[] { String.valueOf(stock.symbol), String.valueOf(stock.country),
						String.valueOf(stock.exchange) });
		return true;
	}

	public final Instrument findStock(Instrument stock)
	{
		Instrument instrument = null;

		String selection = "SELECT * FROM stocklist_tab WHERE stock_code_name=? AND stock_country=? AND stock_exchange=?";

		Cursor cursor = database.rawQuery(selection,
				new String[] { String.valueOf(stock.symbol), String.valueOf(stock.country),
						String.valueOf(stock.exchange) });

		if (cursor != null)
		{
			if (cursor.getCount() > 0 && cursor.moveToFirst())
			{
				instrument = readStock(cursor);
				cursor.close();
			}
			else
			{
				cursor.close();
			}
		}

		return instrument;
	}

	private static Instrument readStock(Cursor cursor)
	{
		String symbol = cursor.getString(cursor.getColumnIndex("stock_code_name"));
		String exchange = cursor.getString(cursor.getColumnIndex("stock_exchange"));
		String country = cursor.getString(cursor.getColumnIndex("stock_country"));
		Instrument result = new Instrument(symbol, exchange, country);
		result.text = cursor.getString(cursor.getColumnIndex("stockvompany"));
		result.upperLimit = cursor.getDouble(cursor.getColumnIndex("stock_high_bound"));
		result.lowerLimit = cursor.getDouble(cursor.getColumnIndex("stock_low_bound"));
		result.price = cursor.getDouble(cursor.getColumnIndex("stock_current_price"));
		result.hasBand = cursor.getInt(cursor.getColumnIndex("stock_enable_alert")) == 1;
		result.bandId = cursor.getString(cursor.getColumnIndex("stock_high_bound_id"));
		return result;
	}

	private static void createPriceTable(Instrument stock)
	{
		currentTableName = tableNameFor(stock);

		String CREATE_PRICE_TABLE = "CREATE TABLE if not exists " 
				+ quotedTableName(stock)
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ "Stock_price_h REAL,"
				+ "Stock_price_l REAL,"
				+ "Stock_price_o REAL,"
				+ "Stock_price_c REAL,"
				+ "Stock_volume REAL,"
				+ "Stock_time_stamp LONG,"
				+ "Stock_price_period INTEGER)";
		// "if not exists" makes repeated calls harmless, which lets savePrices call this whenever
		// the table is missing.
		database.execSQL(CREATE_PRICE_TABLE);
	}

	private static void dropPriceTable(Instrument stock)
	{
		String DROP_PRICE_TABLE = "DROP TABLE IF EXISTS " + quotedTableName(stock);
		database.execSQL(DROP_PRICE_TABLE);
	}

	public final void clearAll()
	{
		// All instruments are read into a list, and the cursor is closed before any table or row
		// is deleted.
		ArrayList<Instrument> array = new ArrayList<Instrument>();
		Cursor cursor = database.rawQuery("SELECT * FROM stocklist_tab", null);
		if (cursor != null)
			cursor.moveToFirst();
		while (!cursor.isAfterLast())
		{
			array.add(readStock(cursor));
			cursor.moveToNext();
		}
		cursor.close();
		if (array != null)
		{
			for (int i = 0; i < array.size(); i++)
			{
				this.remove(array.get(i));
				StockDatabase.dropPriceTable(array.get(i));
			}
		}
	}

	private static boolean priceTableExists(Instrument stock)
	{
		boolean tableExists = false;
		// count(*) always yields one row, so moveToFirst and getInt(0) need no empty check.
		String checkTableQuery = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
		Cursor cursor = database.rawQuery(checkTableQuery, new String[] { tableNameFor(stock) });
		cursor.moveToFirst();
		if (cursor.getInt(0) != 0)
			tableExists = true;
		cursor.close();
		return tableExists;
	}

	/**
	 * Returns how many whole periods lie between timestamp and the last stored bar for this
	 * period, clamped to 0..128; 128 when no table or no rows exist. periodMinutes must be
	 * non-zero since it divides. Example: periodMinutes 5 and a gap of 1,800,000 ms give 1,800,000
	 * / 300,000 = 6.
	 */
	public final int getStalenessMinutes(Instrument stock, Long timestamp, int periodMinutes)
	{
		int stalenessMinutes = 128;
		String tableName = quotedTableName(stock);
		Cursor cursor;

		if (priceTableExists(stock))
		{
			String query = "SELECT * FROM " + tableName
					+ " WHERE Stock_price_period='" + periodMinutes + "'";
			cursor = database.rawQuery(query, null);

			if (cursor.getCount() == 0)
			{
				cursor.close();
			}
			else
			{
				cursor.moveToLast();
				Long latestRecordTimestamp = cursor.getLong(cursor.getColumnIndex("Stock_time_stamp"));
				stalenessMinutes = (int)((timestamp - latestRecordTimestamp)/(1000*60*periodMinutes));
				if (stalenessMinutes > 128) stalenessMinutes = 128;
				if (stalenessMinutes < 0) stalenessMinutes = 0;
				cursor.close();
			}
		}

		return stalenessMinutes;
	}
	
	public final void savePrices(Instrument stock, ArrayList<QuoteState> priceArray, int timePeriod)
	{
		String tableName = quotedTableName(stock);

		if (priceArray != null)
		{
			if (!priceTableExists(stock))
			{
				createPriceTable(stock);
			}

			String selection = "SELECT * FROM " + tableName + " WHERE Stock_price_period='" + timePeriod + "'";
			Cursor cursor = database.rawQuery(selection, null);
			// With no rows, lastTimestamp stays 0, so every entry with a positive entryTime is
			// inserted.
			cursor.moveToLast();
			Long lastTimestamp = 0L;

			if (cursor.getCount() > 0)
			{
				lastTimestamp = cursor.getLong(cursor.getColumnIndex("Stock_time_stamp"));
			}
			cursor.close();

			for (int i = 0; i < priceArray.size(); i++)
			{
				// Entries at or before the newest stored timestamp for this period are skipped, so
				// resending an overlapping batch adds no duplicates.
				if (priceArray.get(i).entryTime > lastTimestamp)
				{
					ContentValues values = new ContentValues();
					// The h/l/o/c/volume columns take openPnl, closePnl, dayChange, lastPnl and
					// weight; loadPrices reads them back into the same fields.
					values.put("Stock_price_h", priceArray.get(i).openPnl);
					values.put("Stock_price_l", priceArray.get(i).closePnl);
					values.put("Stock_price_o", priceArray.get(i).dayChange);
					values.put("Stock_price_c", priceArray.get(i).lastPnl);
					values.put("Stock_volume", priceArray.get(i).weight);
					values.put("Stock_time_stamp", priceArray.get(i).entryTime);
					values.put("Stock_price_period", timePeriod);
					database.insert(tableName, null, values);
				}
			}

			// The query is repeated after the inserts so the count includes the new rows.
			selection = "SELECT * FROM " + tableName + " WHERE Stock_price_period='" + timePeriod + "'";
			cursor = database.rawQuery(selection, null);

			// keep only the newest 128 records
			if (cursor.getCount() > 128)
			{
				// Example: with 140 rows, position 11 is the 129th newest, so deleting at or below
				// its timestamp leaves 128. The delete is limited to this period.
				cursor.moveToPosition(cursor.getCount() - 129);
				Long timestamp = cursor.getLong(cursor.getColumnIndex("Stock_time_stamp"));

				database.delete(tableName, "Stock_time_stamp <= '" + timestamp
						+ "' AND Stock_price_period='" + timePeriod + "'", null);
			}

			cursor.moveToFirst();
			Long previousTimestamp = 0L;
			for (int i = 0; i < cursor.getCount(); i++)
			{
				Long timestamp = cursor.getLong(cursor.getColumnIndex("Stock_time_stamp"));

				if (i != 0)
				{
					if (timestamp - previousTimestamp <= 0)
					{
						Calendar calendar = Calendar.getInstance();
						calendar.setTimeInMillis(timestamp);
					}
				}

				cursor.moveToNext();
				previousTimestamp = timestamp;
			}
			cursor.close();
		}
	}
	

	/**
	 * Returns the rows for this period in the order the query yields them, or an empty list when
	 * there are none; the price table must already exist, otherwise the query raises an SQLite
	 * error.
	 */
	public static ArrayList<QuoteState> loadPrices(Instrument stock, int timePeriod)
	{
		String tableName = quotedTableName(stock);
		ArrayList<QuoteState> priceArray = new ArrayList<QuoteState>();
		String selection = "SELECT * FROM " + tableName
				+ " WHERE Stock_price_period='" + timePeriod + "'";
		Cursor cursor = database.rawQuery(selection, null);
		cursor.moveToFirst();

		for (int i = 0; i < cursor.getCount(); i++)
		{
			QuoteState item = new QuoteState();
			item.openPnl = cursor.getDouble(cursor.getColumnIndex("Stock_price_h"));
			item.closePnl = cursor.getDouble(cursor.getColumnIndex("Stock_price_l"));
			item.dayChange = cursor.getDouble(cursor.getColumnIndex("Stock_price_o"));
			item.lastPnl = cursor.getDouble(cursor.getColumnIndex("Stock_price_c"));
			item.entryTime = cursor.getLong(cursor.getColumnIndex("Stock_time_stamp"));
			item.weight = cursor.getDouble(cursor.getColumnIndex("Stock_volume"));
			priceArray.add(item);
			cursor.moveToNext();
		}

		cursor.close();

		return priceArray;
	}
}
