/*
 * Runs watch-list sync and edits on the IntentService worker thread, acting on whichever action
 * keys an intent's extras contain. _sync_list fetches every group, replaces the group table in the
 * provider, then issues one stock request per group and one alert request. A finished-request
 * counter sends a broadcast once all of those complete. _delete_group, _edit_group and _add_group
 * each send a form request, and a 200 response from any of them triggers the same full sync. Stock
 * rows are rebuilt per group with zeroed prices, and the alert response then flags rows matching
 * an alerted instrument.
 */
package com.alvobex.watchlist;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.bf;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.Volley;
import com.market.network.GuruStockApi;
import com.market.response.StockListResponse;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.model.Category;
import com.alvobex.model.Instrument;
import com.alvobex.model.InstrumentList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.image.FormEncodedRequest;
import com.alvobex.alvobex.R;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.Logger2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class WatchListSyncService extends IntentService {
    private static final String LOG_TAG = "WatchListSyncService";
    /**
     * The URIs and resolver are assigned at the start of each onHandleIntent that has extras;
     * every response callback below depends on them being set.
     */
    Uri groupUri;
    Uri stockUri;
    ContentResolver contentResolver;
    private RequestQueue requestQueue;
    /**
     * Set to the number of groups plus one for the alert request each time a group list arrives, with finishedCount reset to 0 at
     * the same moment.
     */
    int expectedCount ;
    /**
     * Counts requests that finished on requestQueue since the last group list arrived; incremented
     * only while holding lock.
     */
    int finishedCount;
    /**
     * Guards the counter check in the finish listener.
     */
    Object lock = new Object();

    public WatchListSyncService() {
        super("WatchListSyncService");
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        // An intent without extras does nothing.
        Bundle bundle = intent.getExtras();
        final String ACCESS_TOKEN_KEY = "access_token";
        final String NAME_KEY = "name";

        if (bundle != null) {
            Log.d(LOG_TAG, "onHandleIntent " + bundle);
            groupUri = WatchListProvider.buildUri("_watchlist");
            stockUri = WatchListProvider.buildUri("_watchlist_stock");
            contentResolver = getContentResolver();
            // One queue is made per service instance, and the listener below counts only requests added to
            // requestQueue, which are the per-group stock requests and the alert request.
            if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
            requestQueue.addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>(){
                @Override
                public void onRequestFinished(Request<Object> request) {
                    // Broadcast once every group's stock request and the alert request have finished
                    synchronized (lock) {
                        finishedCount++;
                        // Equality, not >=, so the broadcast fires once per group list; e.g. two
                        // groups give expectedCount 3 and the broadcast goes out as the third
                        // request finishes. Later finishes move finishedCount past expectedCount
                        // and send nothing.
                        if (finishedCount == expectedCount) {
                            Intent intent = new Intent("com.alvobex.watchlist.service");
                            intent.putExtra("_sync_list", true);
                            sendBroadcast(intent);
                        }
                    }
                }
            });
            }

            // Each key is checked on its own, so one intent can carry several actions, and they
            // run in this order.
            if (bundle.containsKey("_sync_list")) {
                Log.d(LOG_TAG, "requestSync");
                syncGroups();
            }

            if (bundle.containsKey("_delete_group")) {
                Log.d(LOG_TAG, "delete group");
                String groupId = Integer.toString(bundle.getInt("_delete_group"));

                // The group's local stock rows go before the server is asked, so they disappear
                // even if the request fails. The group row itself is only removed when a 200
                // response runs syncGroups, which clears and refills the group table.
                contentResolver.delete(stockUri, "_watchlist_id=?", new String[]{groupId});

                String path = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon().appendPath(groupId).toString();

                Map<String, String> params = new HashMap<>();
                params.put(ACCESS_TOKEN_KEY, OAuthClient.getInstance().getAccessToken());
                // The delete is sent as a POST carrying a _method form field set to DELETE; the
                // group id is the last path segment.
                params.put("_method", "DELETE");
                sendRequest(Request.Method.POST, path, params);

            }
            if(bundle.containsKey("_edit_group")){
                Log.d(LOG_TAG, "edit group");
                String groupId = Integer.toString(bundle.getInt("_edit_group"));
                // _edit_name carries the new name, while _edit_group carries the id.
                String groupName = bundle.getString("_edit_name");
                String path = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon().appendPath(groupId).toString();
                Map<String, String> params = new HashMap<>();
                params.put(ACCESS_TOKEN_KEY, OAuthClient.getInstance().getAccessToken());
                params.put(NAME_KEY, groupName);
                sendRequest(Request.Method.PUT, path, params);
            }
            if (bundle.containsKey("_add_group")) {
                Log.d(LOG_TAG, "add group");
                // No id is sent here; the new group only reaches the provider through the sync
                // that runs after a 200 response.
                String groupName = bundle.getString("_add_group");
                String path = ApiUrls.WATCH_LIST_URL;
                Map<String, String> params = new HashMap<>();
                params.put(ACCESS_TOKEN_KEY, OAuthClient.getInstance().getAccessToken());
                params.put(NAME_KEY, groupName);
                sendRequest(Request.Method.POST, path, params);

            }
        }
    }

    /**
     * Sends a form-encoded request and, when the response reports status 200, runs syncGroups so
     * the provider is rebuilt from the server after the change. Other responses lead to no local
     * update.
     */
    private void sendRequest(int method, String url, Map<String, String> params) {
        final String LOG_TAG = "WatchListSyncService";
        FormEncodedRequest request = new FormEncodedRequest(method, url, null, params, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                Logger2.log(LOG_TAG, ":" + response.toString());
                ApiResponse apiResponse = new ApiResponse(response, "data", 2, "", false);
                if (apiResponse.networkStatus == 200) {
                    syncGroups();
                }
            }
        });
        bf.a(this);
        bf.g().add(request);
    }

    /**
     * Fetches all groups with the access token and get_all=true. On a 200 response it replaces the
     * group table and starts one syncGroupStocks call per group, followed by syncAlerts. Any other
     * status leaves the provider untouched.
     */
    protected void syncGroups() {
        String url = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon()
                .appendQueryParameter("access_token", OAuthClient.getInstance().getAccessToken())
                .appendQueryParameter("get_all", "true")
                .toString();

        FormEncodedRequest request =
                new FormEncodedRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        final ApiResponse apiResponse = new ApiResponse(jsonObject, "data", 3, "", true);
                        if (apiResponse.networkStatus == 200) {
                            try {
                                // The whole group table is cleared before the rows are reinserted,
                                // so groups missing from the response disappear locally.
                                contentResolver.delete(groupUri, null, null);
                                JSONArray array = apiResponse.getDataArray();
                                // If the data array is null, array.length() throws
                                // NullPointerException here, after the group table was already
                                // cleared; the catch below then only notifies observers.
                                expectedCount = array.length() + 1;
                                finishedCount = 0;
                                for (int i = 0; i < array.length(); i++) {
                                    Category group = new Category(array.getJSONObject(i));
                                    ContentValues values = new ContentValues();
                                    values.put("_id", group.getId());
                                    // A group with id 0 or below gets the localized default-list
                                    // title instead of its server name.
                                    if (group.getId() > 0) {
                                        values.put("_name", group.getName());
                                    } else {
                                        values.put("_name", getString(R.string.title_default_list));
                                    }
                                    contentResolver.insert(groupUri, values);
                                    // Each group's stock request is queued right after its row is
                                    // inserted.
                                    syncGroupStocks(group.getId());
                                }

                                // The alert response only updates stock rows that exist when it is
                                // processed.
                                syncAlerts();

                                // Observers are notified once, after the whole list is inserted.
                                contentResolver.notifyChange(groupUri, null, false);

                            } catch (JSONException e) {
                                // On a parse failure the group table may be only partly filled;
                                // observers are still notified so they see what was written.
                                e.printStackTrace();
                                contentResolver.notifyChange(groupUri, null, false);
                            } catch (NullPointerException e) {
                                e.printStackTrace();
                                contentResolver.notifyChange(groupUri, null, false);
                            }
                        }
                    }
                });

        bf.a(this);
        bf.g().add(request);
    }

    /**
     * Fetches one group's instruments. On a 200 response with a data array, it replaces that
     * group's rows in the stock table. Each row starts with price, change, change percent and
     * alert at 0, and syncAlerts may later set _alert to 1.
     */
    protected void syncGroupStocks(final int groupId) {
        String url = Uri.parse(ApiUrls.WATCH_LIST_URL).buildUpon()
                .appendPath(Integer.toString(groupId))
                .appendQueryParameter("access_token", OAuthClient.getInstance().getAccessToken())
                .appendQueryParameter("get_all", "true")
                .toString();

        FormEncodedRequest request =
                new FormEncodedRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        final ApiResponse apiResponse = new ApiResponse(jsonObject, "data", 3, "", true);
                        if (apiResponse.networkStatus == 200) {
                            JSONArray array = apiResponse.getDataArray();
                            // A null data array skips the group, leaving its existing rows in
                            // place.
                            if (array != null) {
                                InstrumentList instruments = new InstrumentList();
                                instruments.parseInstruments(array);
                                try {
                                    // The group's old rows are removed first, so instruments
                                    // missing from the response disappear.
                                    contentResolver.delete(stockUri, "_watchlist_id=?", new String[]{Integer.toString(groupId)});
                                    for (int i = 0; i < instruments.instruments.size(); i++) {
                                        Instrument instrument = instruments.instruments.get(i);
                                        com.market.portfolio.Instrument sdkInstrument = instrument.toSdkObject();
                                        // Joins country, exchange and symbol of the converted
                                        // instrument with dots, e.g. X, Y and Z give "X.Y.Z".
                                        String stockCode = sdkInstrument.country + "." + sdkInstrument.exchange + "." + sdkInstrument.symbol;
                                        ContentValues values = new ContentValues();
                                        // Row id is unique per group and position in the group
                                        values.put("_id", groupId * 1000 + instrument.sequence);
                                        values.put("_watchlist_id", groupId);
                                        values.put("_exchange", instrument.exchange);
                                        // _exchange holds the app model's exchange, and
                                        // _exchange_symbol holds the converted instrument's
                                        // exchange.
                                        values.put("_exchange_symbol", sdkInstrument.exchange);
                                        values.put("_symbol", instrument.symbol);
                                        values.put("_text", instrument.text);
                                        values.put("_area", instrument.area);
                                        values.put("_sequence", instrument.sequence);
                                        values.put("_price", 0);
                                        values.put("_change", 0);
                                        values.put("_change_percent", 0);
                                        values.put("_alert", 0);
                                        values.put("_stock_code", stockCode);
                                        contentResolver.insert(stockUri, values);
                                        Log.d(LOG_TAG, "watch sync " + values);
                                    }
                                    // One notification per group, after all its rows are written.
                                    contentResolver.notifyChange(stockUri, null, false);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }

                        }
                    }
                });

        requestQueue.add(request);
    }

    /**
     * Fetches the alert list from the api/alert path on the market server. It sets _alert to 1 on
     * every stock row whose area, exchange and symbol match an alerted instrument. Only a status
     * equal to "success", ignoring case, is processed.
     */
    protected void syncAlerts() {
        String url = Uri.parse(GuruStockApi.getServerUrl()).buildUpon()
                .appendPath("api")
                .appendPath("alert")
                .toString();

        FormEncodedRequest request =
                new FormEncodedRequest(url, null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        try {
                            String status = jsonObject.get("status").toString();
                            if (status.equalsIgnoreCase("success")) {
                                JSONArray alerts = jsonObject.getJSONArray("datas");
                                StockListResponse stockee = new StockListResponse();
                                // An empty datas array changes nothing, and flags already set are
                                // never cleared here.
                                if (alerts.length() != 0) {
                                    stockee.appendStocks(alerts);
                                    for (com.market.portfolio.Instrument instrument : stockee.stocks) {
                                        // Converted to the app model so its area, exchange and
                                        // symbol compare against the same fields syncGroupStocks
                                        // wrote.
                                        Instrument inst = new Instrument(instrument);
                                        String selection = "_area=? AND _exchange=? AND _symbol=?";
                                        String[] selArgs = new String[]{inst.area, inst.exchange, inst.symbol};

                                        // Matches across all groups, so a stock held in several
                                        // lists is flagged in each.
                                        Cursor cursor = contentResolver.query(stockUri, null, selection, selArgs, null);
                                        while (cursor.moveToNext()) {
                                            ContentValues values = new ContentValues();
                                            DatabaseUtils.cursorRowToContentValues(cursor, values);
                                            values.put("_alert", 1);
                                            // The whole row, including _id, is written back
                                            // through insert with only _alert changed.
                                            contentResolver.insert(stockUri, values);
                                        }
                                        cursor.close();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        requestQueue.add(request);
    }
}
