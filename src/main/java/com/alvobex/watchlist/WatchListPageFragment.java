/*
 * Lists one group's stocks through a CursorLoader. onCreateView creates the adapter with no
 * cursor, and onActivityCreated starts loader 0. onCreateLoader queries "_watchlist_stock" for the
 * group, and the two loader callbacks swap the cursor in and out. The adapter must exist before
 * the loader delivers, and the order of these lifecycle calls ensures that.
 */
package com.alvobex.watchlist;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.alvobex.R;
import com.market.portfolio.Instrument;

/**
 * One watch-list group (args "_id", "_name"): its "_watchlist_stock" rows in sequence order, with
 * the prices the quote service writes into them. A tap opens the stock.
 */
public final class WatchListPageFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    private StockListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_watch_list_page, container, false);
        ListView listView = (ListView) rootView.findViewById(R.id.list);
        // There is no cursor yet, so the empty view shows until the first load finishes.
        adapter = new StockListAdapter(getActivity(), null, 0);
        listView.setAdapter(adapter);
        listView.setEmptyView(rootView.findViewById(R.id.empty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem gives the adapter's cursor, already moved to the tapped row.
                Cursor cursor = (Cursor) adapter.getItem(position);
                // "_stock_code" is "country.exchange.symbol".
                String[] code = cursor.getString(cursor.getColumnIndex("_stock_code")).split("\\.");
                Instrument stock = new Instrument(cursor.getString(cursor.getColumnIndex("_symbol")),
                        cursor.getString(cursor.getColumnIndex("_exchange")), code[0]);
                stock.text = cursor.getString(cursor.getColumnIndex("_text"));
                Intent intent = new Intent(getActivity(), StockRiverActivity.class);
                intent.putExtra("TBPush_PriceAlert", stock);
                startActivity(intent);
            }
        });
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initLoader reuses a loader that already has id 0, so after a configuration change the
        // last cursor is delivered again instead of the table being queried anew.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Asks for all columns of the rows whose "_watchlist_id" equals the "_id" argument, sorted
        // by "_sequence". getInt gives 0 if that argument is absent.
        return new CursorLoader(getActivity(), WatchListProvider.buildUri("_watchlist_stock"), null,
                "_watchlist_id=?", new String[]{String.valueOf(getArguments().getInt("_id"))}, "_sequence");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        adapter.swapCursor(data);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's hold on the cursor before the loader closes it.
        adapter.swapCursor(null);
    }
}
