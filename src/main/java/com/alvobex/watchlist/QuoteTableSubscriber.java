/*
 * Manages one streaming table subscription for a single data adapter and writes incoming quotes
 * into a content provider table. QuoteClient feeds it symbols through addSymbol at construction.
 * On each dispatch pass it calls unsubscribe, then loadSymbols with a Subscription describing the
 * provider table, then subscribe. loadSymbols narrows the configured symbols to the items found in
 * rows for the client's session, and the update listener uses the Subscription stored by
 * loadSymbols to find and rewrite rows.
 */
package com.alvobex.watchlist;

import android.content.Context;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.text.TextUtils;
import android.util.Log;

import com.soldanor.ls_client.ExtendedTableInfo;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SubscrException;
import com.soldanor.ls_client.SubscribedTableKey;
import com.soldanor.ls_client.UpdateInfo;
import com.alvobex.alvobex.R;

import java.util.ArrayList;
import java.util.List;

public final class QuoteTableSubscriber {
    private Context context;
    private String adapterName;
    private String mode;
    private String[] fields;

    /**
     * Every symbol configured for this adapter; fixed after construction.
     */
    private List<String> symbols;
    /**
     * Items found by the last loadSymbols query; these, not symbols, are what subscribe registers.
     */
    private List<String> activeSymbols;
    private SubscribedTableKey subscriptionKey;
    /**
     * Set at the end of loadSymbols and read by the update listener, so loadSymbols must run
     * before subscribe registers that listener.
     */
    Subscription tableInfo;
    final QuoteClient client;

    public QuoteTableSubscriber(QuoteClient client, Context context, String adapterName) {
        this.client = client;
        this.symbols = new ArrayList<>();
        this.activeSymbols = new ArrayList<>();
        this.context = context;
        this.adapterName = adapterName;
        this.mode = context.getString(R.string.light_streamer_table_mode);
        this.fields = context.getResources().getStringArray(R.array.light_streamer_fields);

    }

    /**
     * Symbols for other adapters are ignored, which lets QuoteClient offer every symbol to every
     * subscriber.
     */
    public void addSymbol(String adapterName, String symbol) {
        if (this.adapterName.equals(adapterName)) {
            symbols.add(symbol);
        }
    }

    public void loadSymbols (Subscription tableInfo) {
        // One "?" per configured symbol for the IN clause, e.g. three symbols give "?,?,?".
        String placeHolder = "";
        for (int index = 0; index < symbols.size(); index++) {
            if (index > 0) {
                placeHolder += ",";
            }
            placeHolder += "?";
        }
        // Cleared first so the list reflects only this query, not earlier loads.
        activeSymbols.clear();
        // The session id is bound as the first argument, followed by the symbols
        List<String> selectionArgs = new ArrayList<>();
        selectionArgs.add(String.valueOf(client.sessionId));
        selectionArgs.addAll(symbols);
        // Selects rows whose session column equals the client's session id and whose adapter
        // column is one of the configured symbols; the item column of each match becomes an active
        // symbol, with nulls skipped.
        Cursor stocks = client.contentResolver.query(tableInfo.getContentUri(), null,
                tableInfo.getSessionColumn() + " =? AND " + tableInfo.getAdapterColumn() + " IN (" + placeHolder + ")",
                selectionArgs.toArray(new String[selectionArgs.size()]), null);

        while (stocks.moveToNext()) {
            String symbol = stocks.getString(stocks.getColumnIndex(tableInfo.getItemColumn()));
            if (symbol != null) {
                activeSymbols.add(symbol);
            }
        }
        stocks.close();
        // Stored only after the query completes, so if the query throws, the listener keeps the
        // previous table.
        this.tableInfo = tableInfo;
    }

    /**
     * Nothing is registered when no active symbols were found, which leaves subscriptionKey null
     * and makes the next unsubscribe a no-op. The key returned by subscribeTable is what
     * unsubscribe later passes back.
     */
    public void subscribe() {
        try {
            if (activeSymbols.size() > 0) {
                String[] selectedSymbols = activeSymbols.toArray(new String[activeSymbols.size()]);
                ExtendedTableInfo tableInfo = new ExtendedTableInfo(selectedSymbols, mode, fields, true);
                tableInfo.setDataAdapter(adapterName);
                subscriptionKey = client.subscribeTable(tableInfo, listener, false);
                Log.d("QuoteClient", "subscribe " + adapterName + " --> " + TextUtils.join(" ", selectedSymbols));
            }
        } catch (SubscrException | PushConnException | PushServerException | PushUserException e) {
            e.printStackTrace();
        }
    }

    /**
     * subscriptionKey is cleared even when unsubscribeTable throws, so a failed unsubscribe is not
     * repeated on the next pass.
     */
    public void unsubscribe() {
        try {
            if (subscriptionKey != null) {
                client.unsubscribeTable(subscriptionKey);
            }
        } catch (SubscrException | PushServerException | PushConnException e) {
            e.printStackTrace();
        } finally {
            subscriptionKey = null;
        }
    }


    /**
     * Receives updates for the items registered by subscribe; the update key is matched against
     * the item column of the stored table.
     */
    HandyTableListener listener = new HandyTableListener() {

        @Override
        public void onUpdate(int pos, String key, UpdateInfo info) {
            // Finds every row whose item column equals the updated key and copies the whole row.
            // It overwrites the price, net change and price delta columns from the update's fields
            // and writes the row back with insert. A change notification is sent for each row
            // written.
            Cursor stocks = client.contentResolver.query(tableInfo.getContentUri(), null,
                    tableInfo.getItemColumn() + "=?",
                    new String[]{ key }, null);

            while (stocks.moveToNext()) {
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(stocks, values);
                values.put(tableInfo.getPriceColumn(), info.getNewValue("Price"));
                values.put(tableInfo.getNetChangeColumn(), info.getNewValue("NetChgPrevDDay"));
                values.put(tableInfo.getPriceDeltaColumn(), info.getNewValue("PriceDelta"));
                client.contentResolver.insert(tableInfo.getContentUri(), values);
                client.contentResolver.notifyChange(tableInfo.getContentUri(), null, false);
            }
            stocks.close();
        }

        @Override
        public void onSnapshotEnd(int pos, String key) {
            Log.d("QuoteClient", "onSnapshotEnd");
        }

        @Override
        public void onRawUpdatesLost(int pos, String key, int lost) {
            Log.d("QuoteClient", "onRawUpdatesLost");
        }

        @Override
        public void onUnsubscr(int pos, String key) {

        }

        @Override
        public void onUnsubscrAll() {

        }
    };
}
