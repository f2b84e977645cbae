/*
 * Exposes the WatchListDbHelper database as a content provider whose URI authority is this class's
 * fully qualified name and whose first path segment names the table. Each operation first compares
 * the URI host with that name and returns null or 0 for any other host. Query adds one virtual
 * table, "_watchlist_stock_selector", which lists every watch list with a flag taken from a
 * filtered join on "_watchlist_stock"; other tables pass straight through to SQLite, and insert
 * replaces rows that clash on a unique key.
 */
package com.alvobex.watchlist;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class WatchListProvider extends ContentProvider {
    private WatchListDbHelper dbHelper;

    public static Uri buildUri(String table) {
        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_CONTENT)
                .authority(WatchListProvider.class.getName())
                .appendPath(table)
                .build();
    }

    public boolean onCreate() {
        dbHelper = new WatchListDbHelper(this, getContext());
        return false;
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (uri.getHost().equals(getClass().getName())) {
            Cursor cursor;
            String table = uri.getPathSegments().get(0);

            // The caller's selection is pasted into the inner query and selectionArgs bind its
            // placeholders; _is_watching holds the matched _watchlist_id, or NULL when the left
            // join finds no row. Projection and sortOrder are ignored on this path.
            if ("_watchlist_stock_selector".equals(table)) {
                String sql = "SELECT _watchlist.*, _watchlist_stock._watchlist_id AS _is_watching "
                        + "FROM _watchlist "
                        + "LEFT JOIN ("
                        + "   SELECT * FROM _watchlist_stock"
                        + "   WHERE " + selection + " ) AS _watchlist_stock "
                        + "ON _watchlist._id=_watchlist_stock._watchlist_id "
                        + "ORDER BY _watchlist._id ASC";

                cursor = dbHelper.getReadableDatabase()
                        .rawQuery(sql, selectionArgs);
                // Registers on the "_watchlist_stock" URI, because changes to that table change
                // the flag.
                cursor.setNotificationUri(getContext()
                        .getContentResolver(), buildUri("_watchlist_stock"));
            } else {
                if (sortOrder == null) {
                    sortOrder = "_id ASC";     //default order
                }
                cursor = dbHelper.getReadableDatabase()
                        .query(table, projection, selection, selectionArgs, null, null, sortOrder);
                cursor.setNotificationUri(getContext().getContentResolver(), uri);
            }

            return cursor;
        }
        return null;
    }

    public String getType(Uri uri) {
        return uri.getHost().equals(getClass().getName()) ? getClass().getName() : "";
    }


    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE a clashing row is deleted and the new one inserted; the returned
        // URI ends in the new row id, e.g. .../_watchlist/5, or -1 when the insert fails.
        if (uri.getHost().equals(getClass().getName()))
            return Uri.withAppendedPath(uri,
                    String.valueOf(dbHelper.getWritableDatabase()
                            .insertWithOnConflict(uri.getPathSegments().get(0),
                                    null, values, SQLiteDatabase.CONFLICT_REPLACE)));
        return null;
    }

    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return uri.getHost().equals(getClass().getName()) ? dbHelper.getWritableDatabase()
                .update(uri.getPathSegments().get(0), values, selection, selectionArgs) : 0;
    }

    /**
     * A null selection deletes every row of the table; the result is the number of rows removed.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return uri.getHost().equals(getClass().getName())
                ?
                dbHelper.getWritableDatabase().delete(uri.getPathSegments().get(0),
                        selection, selectionArgs)
                : 0;
    }

}
