/*
 * Static client for the Guru market-data and alert endpoints, built on the fetch, get, post and
 * delete helpers inherited from BaseApiClient, with Volley used for symbol search. Every URL
 * starts with getServerUrl, which is read from an app string resource. The quote and alert methods
 * return their results directly and parse the server's JSON into Instrument or QuoteState objects.
 * The alert calls check for a case-insensitive "status" of "success", and fetchAlerts also writes
 * each returned alert into StockDatabase. searchSymbol alone answers later, through a
 * PushListener.
 */
package com.market.network;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.market.db.StockDatabase;
import com.market.listener.PushListener;
import com.market.portfolio.Instrument;
import com.market.portfolio.QuoteState;
import com.market.response.StockListResponse;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GuruStockApi extends BaseApiClient {
    static String stockPriceLogTag = "TBGuruStockPriceConnPool";

    /**
     * Returns the entry time of the latest quote for one instrument. It returns 0 when the
     * response is null or empty, is not a JSON array, is an empty array (getJSONObject(0) throws),
     * or lacks a quote field.
     */
    public static long getLatestQuoteTime(Instrument stock, String period) {
        long updatedTime = 0;
        // The stocks parameter is country, exchange and symbol joined by commas, and period is
        // passed through as given.
        String url = getServerUrl() + "/api/marketdata/histories/latest?stocks=" + stock.country + "," + stock.exchange + "," + stock.symbol
                + "&period=" + period;
        String responseJson = fetch(url);
        if (responseJson != null && responseJson.length() != 0) {
            try {
                JSONArray jArray = new JSONArray(responseJson);
                JSONObject latestQuote = jArray.getJSONObject(0);
                if (latestQuote != null) {
                    Instrument latest = parseLatestQuote(latestQuote);
                    if (latest != null) {
                        updatedTime = latest.quote.entryTime;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return updatedTime;
    }

    /**
     * Searches symbols by keyword in the background. The listener receives the parsed stocks, or
     * null when the response has no parsable "datas" array. It gets no call at all when the
     * request fails, because GuruJsonRequest's error listener only logs.
     */
    public static void searchSymbol(Context context, final PushListener listener, String keyword, String[] countryIds) {
        String langTag = OAuthClient.getLocaleTag(android.support.v4.app.c.e(TBApplication.appContext));
        // Uri.Builder percent-encodes each query parameter, so keywords with spaces or non-ASCII
        // characters arrive intact. The country parameter is fixed to All.
        String url = Uri.parse(getServerUrl()).buildUpon().appendPath("api").appendPath("symbol").appendPath("select").appendQueryParameter("symbol", keyword).appendQueryParameter("country", "All").appendQueryParameter("lang", langTag).toString();
        GuruJsonRequest guruGetRequest = new GuruJsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public final void onResponse(JSONObject response) {
                Logger2.log(stockPriceLogTag, "请求结果:" + response.toString());
                StockListResponse stockResponse = new StockListResponse();
                try {
                    stockResponse.parseStocks(response.getJSONArray("datas"));
                    if (listener != null) {
                        listener.onSearchResults(stockResponse.stocks);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onSearchResults(null);
                    }
                }
            }
        });
        android.support.v4.content.d.a(context);
        android.support.v4.content.d.a().add(guruGetRequest);
    }

    /**
     * Creates a price alert for the current user from the instrument's upper and lower limits and
     * returns the server's copy of the alert, or null on failure. It also overwrites
     * stock.description on the caller's own object.
     */
    public static Instrument setPriceAlert(Instrument stock) {
        new ArrayList<>();
        JSONArray array = new JSONArray();
        // The body is an array holding one alert object. The limits and isPercentage are sent as
        // strings, so a limit of 12.5 goes out as "12.5".
        JSONObject jAlert = new JSONObject();
        stock.description = "Alert from app";
        StringEntity jsonParam = null;
        try {
            jAlert.put("userID", TBApplication.getCurrentUser().userId);
            jAlert.put("symbol", stock.symbol);
            jAlert.put("country", stock.country);
            jAlert.put("securityExchange", stock.exchange);
            jAlert.put("type", "Price");
            jAlert.put("priceAbove", "" + stock.upperLimit);
            jAlert.put("priceBelow", "" + stock.lowerLimit);
            jAlert.put("isPercentage", "false");
            jAlert.put("description", stock.description);
            array.put(jAlert);
            jsonParam = new StringEntity(array.toString(), "UTF-8");
            jsonParam.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (java.nio.charset.UnsupportedCharsetException e) {
            e.printStackTrace();
        }
        JSONObject res = post(getServerUrl() + "/api/alert", jsonParam);
        if (res != null) {
            try {
                // Only a "success" status, in any letter case, yields a result, and the first
                // element of "datas" becomes the returned Instrument. A missing status or an empty
                // datas array throws, and the method returns null.
                if ("success".equalsIgnoreCase(res.getString("status"))) {
                    return new Instrument(res.getJSONArray("datas").getJSONObject(0));
                }
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }
        if (res == null) {
            return null;
        } else {
            // Logging happens only for a response whose status is not success; a null response
            // returns silently.
            Logger2.log(stockPriceLogTag, "set price alert return error.");
        }
        return null;
    }

    /**
     * Deletes the alert whose id is held in stock.bandId. Returns true only when the server
     * answers with a success status, and false for a null stock, a null response, a missing status
     * or any other status.
     */
    public static boolean deleteAlert(Instrument stock) {
        if (stock != null) {
            String bandId = stock.bandId;
            String url = getServerUrl() + "/api/alert?userID=" + TBApplication.getCurrentUser().getUserId() + "&alertID=" + bandId;
            JSONObject response = delete(url);
            if (response != null) {
                try {
                    if ("success".equalsIgnoreCase(response.getString("status")))
                        return true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    /**
     * Downloads the user's alerts, stores each one in StockDatabase and returns them. It returns
     * null, not an empty list, when there are no alerts, so callers cannot tell an empty list from
     * a failed request or a non-success status.
     */
    public static ArrayList<Instrument> fetchAlerts() {
        String requestUrl = getServerUrl() + "/api/alert?";
        String response = get(requestUrl);
        if (response != null) {
            Log.d(stockPriceLogTag, "get alert list: " + response);
            JSONObject res = null;
            try {
                res = new JSONObject(response);
                // get throws JSONException when status is missing; that is caught below and also
                // yields null.
                if (!res.get("status").toString().equalsIgnoreCase("success")) {
                    return null;
                }
                JSONArray jAlerts = res.getJSONArray("datas");
                StockListResponse r = new StockListResponse();
                if (jAlerts.length() != 0) {
                    r.appendStocks(jAlerts);
                    for (Instrument stock : r.stocks) {
                        // Upsert: an alert already in the database is updated through the static
                        // updateStock, otherwise it is saved as a new row.
                        if (StockDatabase.getInstance(TBApplication.appContext).contains(stock)) {
                            StockDatabase.getInstance(TBApplication.appContext);
                            StockDatabase.updateStock(stock);
                        } else {
                            StockDatabase.getInstance(TBApplication.appContext).save(stock);
                        }
                    }
                    return r.stocks;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Turns a JSON array of history rows into QuoteState objects, in array order. An empty array
     * gives an empty list. Any malformed row or missing field discards the rows already parsed and
     * returns null. Being static synchronized, this method and parseLatestQuote share the class
     * lock and never run at the same time.
     */
    public static synchronized ArrayList<QuoteState> parseQuoteHistory(String quoteHistoryResponseLine) {
        ArrayList<QuoteState> quotes = new ArrayList<QuoteState>();
        try {
            JSONArray array = new JSONArray(quoteHistoryResponseLine);
            for (int i = 0, n = array.length(); i < n; i++) {
                JSONObject ol = array.getJSONObject(i);
                QuoteState q = new QuoteState();
                // Field mapping, shared with parseLatestQuote: mdEntryTime to entryTime, firstPx
                // to dayChange, highPx to openPnl, lowPx to closePnl, price to lastPnl, and
                // totalVolumeTraded to weight.
                q.entryTime = ol.getLong("mdEntryTime");
                q.dayChange = ol.getDouble("firstPx");
                q.openPnl = ol.getDouble("highPx");
                q.closePnl = ol.getDouble("lowPx");
                q.lastPnl = ol.getDouble("price");
                q.weight = ol.getDouble("totalVolumeTraded");
                quotes.add(q);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            quotes = null;
        }
        return quotes;
    }

    private static synchronized Instrument parseLatestQuote(JSONObject latestQuoteResponseLine) {
        Instrument stock = null;
        try {
            // Only the quote part of this Instrument is filled; its identity fields stay null. The
            // lines below rely on the constructor creating quote.
            stock = new Instrument(null, null, null);
            stock.quote.entryTime = latestQuoteResponseLine.getLong("mdEntryTime");
            stock.quote.dayChange = latestQuoteResponseLine.getDouble("firstPx");
            stock.quote.openPnl = latestQuoteResponseLine.getDouble("highPx");
            stock.quote.closePnl = latestQuoteResponseLine.getDouble("lowPx");
            stock.quote.lastPnl = latestQuoteResponseLine.getDouble("price");
            stock.quote.weight = latestQuoteResponseLine.getDouble("totalVolumeTraded");
        } catch (JSONException e) {
            e.printStackTrace();
            stock = null;
        }
        return stock;
    }

    /**
     * Base URL for every endpoint above, read through the application context on each call.
     */
    public static String getServerUrl() {
        return TBApplication.appContext.getString(R.string.guru_api_server_url);
    }
}
