/*
 * Lists every watchlist group with a check box that shows whether one stock is in it. The stock
 * must be given through setStock before the loader is created, because onCreateLoader reads it. A
 * loader on _watchlist_stock_selector, filtered by the stock's exchange, symbol and area, feeds
 * the adapter. Ticking or unticking a row sends a form request to the watchlist API. On success,
 * the group's stock list is fetched again, the group's rows in _watchlist_stock are replaced, and
 * the URI is notified so the loaders reload.
 */
package com.alvobex.watchlist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.bf;

import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.model.Instrument;
import com.alvobex.model.InstrumentList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.image.FormEncodedRequest;
import com.alvobex.alvobex.R;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.Logger2;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class WatchListSelectDialogFragment extends android.support.v4.app.DialogFragment implements LoaderManager.LoaderCallbacks<Cursor>  {
   
    /**
     * Set in onCreateDialog; the response handlers use it to rewrite the group's rows and notify.
     */
    Uri watchListStockUri;
    ContentResolver contentResolver;
    /**
     * Must be set through setStock before the loader is created or a row is tapped; the selection
     * and every request URL read it.
     */
    private Instrument stock;
    private WatchListSelectAdapter selectAdapter;

    @Override
    public final void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Cursor cursor = data;
        if (cursor != null) {
            cursor.getCount();  
        }
        // Also called with null from onLoaderReset. Unlike changeCursor, swapCursor leaves the old
        // cursor open, for the loader to close.
        selectAdapter.swapCursor(cursor);
    }
    
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        watchListStockUri = WatchListProvider.buildUri("_watchlist_stock");
        contentResolver = getActivity().getContentResolver();
        
        selectAdapter = new WatchListSelectAdapter(this, getActivity(), null, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());  
        builder.setTitle(R.string.title_watch_list_selector_dialog);
        // No click listener is given here; row taps are handled by the listener the adapter sets
        // on each row view.
        builder.setAdapter(selectAdapter, null);
       
        // OK only dismisses the dialog; each tick has already sent its request.
        builder.setPositiveButton(android.R.string.ok, null);
        return builder.create();
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Started in onResume, after onCreateDialog has made selectAdapter, which onLoadFinished
        // uses.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public final Loader<Cursor> onCreateLoader(int id, Bundle args) {
        CursorLoader cl = new CursorLoader(getActivity());
        cl.setUri(WatchListProvider.buildUri("_watchlist_stock_selector"));
        // The selection args fill the three placeholders in order: exchange, symbol, area.
        cl.setSelection("_exchange=?  AND _symbol=?  AND _area=?");
        cl.setSelectionArgs(new String[] { stock.exchange, stock.symbol, stock.area });
 
        return cl;
    }

    @Override
    public final void onLoaderReset(Loader<Cursor> loader) {
        selectAdapter.swapCursor(null);
    }

    public final void setStock(com.market.portfolio.Instrument st) {
        // Converted to com.alvobex.model.Instrument, the type that the selection and the URL
        // builders read.
        this.stock = new Instrument(st);
    }

    protected final void addToGroup(int id) {
        // The URL is WATCH_LIST_URL/<id>/<exchange>.<symbol>; for example, id 3 with exchange X
        // and symbol ABC ends in 3/X.ABC.
        String addUrl = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon()
                .appendPath(Integer.toString(id))
                .appendPath(stock.exchange + "." + stock.symbol)
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        OAuthClient.getInstance();
        // The token goes in the form body; the reload below sends it as a query parameter instead.
        params.put("access_token", OAuthClient.getAccessToken());
        
        enqueueRequest(Method.POST, addUrl, params, id);
    }
    
    protected final void removeFromGroup(int id) {
        String removeUrl = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon()
                .appendPath(Integer.toString(id))
                .appendPath(stock.exchange + "." + stock.symbol)
                .toString();
        Map<String, String> params = new HashMap<String, String>();
        OAuthClient.getInstance();
        params.put("access_token", OAuthClient.getAccessToken());
        // Sent as POST to the same URL as an add; only the "_method" field of DELETE tells the two
        // apart.
        params.put("_method", "DELETE");
        enqueueRequest(Method.POST, removeUrl, params, id);
    }    
    
    private void enqueueRequest(int method, String url, Map<String, String> params, final int id) {
        // Captured once, so the response callbacks keep this activity even if the fragment is
        // detached by then.
        final android.support.v4.app.FragmentActivity activity = getActivity();
        Response.Listener<JSONObject> onReadyListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                Logger2.log("WatchListSelectDialogFr", "operateGroupList" + jsonObject.toString());
                ApiResponse myResp = new ApiResponse(jsonObject, "data", 2, "", false);
                // Any status other than 200 shows an error toast and skips the reload, so the
                // local rows keep their old state.
                if (myResp.networkStatus != 200) {
                    ((TBBaseActivity)activity).showErrorToast(myResp.networkStatus);
                    return;
                }
                
                // reload the stocks of the changed group
                Uri.Builder instrUrlBuilder = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon()
                        .appendPath(Integer.toString(id));
                OAuthClient.getInstance();
                String instrUrl = instrUrlBuilder
                        .appendQueryParameter("access_token", OAuthClient.getAccessToken())
                        .toString();
                Response.Listener<JSONObject> onReadyListener = new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        ApiResponse myResp = new ApiResponse(jsonObject, "data", 3, "", true);
                        if (myResp.networkStatus == 200) {
                            JSONArray instrArray = myResp.getDataArray();
                            if (instrArray != null) {
                                InstrumentList instrList = new InstrumentList();
                                instrList.parseInstruments(instrArray);
                                try {
                                    // All of this group's rows are deleted first and then the
                                    // fetched list is inserted, so rows for stocks the server no
                                    // longer lists disappear.
                                    contentResolver.delete(watchListStockUri, "_watchlist_id=?",
                                            new String[] { Integer.toString(id) });

                                    for (int i = 0; i < instrList.instruments.size(); ++i) {
                                        Instrument stock = instrList.instruments.get(i);

                                        ContentValues values = new ContentValues();                                
                                        // The row id is group id × 1000 + sequence; for example,
                                        // group 3 with sequence 12 gives 3012. It stays unique
                                        // across groups only while each sequence is between 0 and
                                        // 999.
                                        values.put("_id",  id * 1000 + stock.sequence);
                                        values.put("_watchlist_id", id);
                                        values.put("_exchange", stock.exchange);
                                        values.put("_exchange_symbol", stock.exchange);                                
                                        values.put("_symbol", stock.symbol);
                                        values.put("_text", stock.text);
                                        values.put("_area", stock.area);
                                        values.put("_sequence", stock.sequence);
                                        // Joins area, exchange and symbol with dots; for example,
                                        // A, X and ABC give A.X.ABC. The base fragment's quote
                                        // Subscription reads this column.
                                        values.put("_stock_code", stock.area + "." + stock.exchange + "." + stock.symbol);
                                        // Price and change start at 0, which StockListAdapter
                                        // shows as "- -" on the normal background; _change_percent
                                        // and _alert are not set here.
                                        values.put("_price", 0);
                                        values.put("_change", 0);
                                        contentResolver.insert(watchListStockUri, values);
                                      }
                                    // The selector's loaders reload with the group's new rows.
                                    contentResolver.notifyChange(watchListStockUri, null, false);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }
                        }
                    }
                };

                // Queued from inside the first response, so the reload runs only after the add or
                // remove has returned status 200.
                FormEncodedRequest frr = new FormEncodedRequest(instrUrl, null, onReadyListener);
                bf.a(activity);
                bf.g().add(frr);
            }
        };
        // The outer request is queued here; its listener above runs when the response arrives.
        FormEncodedRequest frr = new FormEncodedRequest(method, url, null, params, onReadyListener);
        bf.a(getActivity());
        bf.g().add(frr);
    }    

}
