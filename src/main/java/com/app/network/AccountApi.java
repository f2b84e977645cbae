/*
 * Builds request URLs on ApiConfig.baseUrl for account map, account info, positions, orders and
 * market data, and queues each one as a VolleyRequest with a fixed request ID and the shared
 * static observer list. Every registered ResultListener receives the outcome through onResult with
 * that ID, so listeners tell results apart by number (for example 16 for positions and 21 for
 * placing an order). Failures arrive as onRetry with the same ID. postAccountMapAsync sends its
 * form through FormPostTask instead, and its result comes back through notifyObservers.
 */
package com.app.network;

import android.content.Context;
import android.support.v4.app.X;
import android.util.Log;

import com.android.volley.Request;
import com.alvobex.trade.listener.ResultListener;
import com.app.trading.ApiConfig;
import com.app.trading.OrderRequest;
import com.app.trading.api.ApiResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public final class AccountApi extends BaseApi {
    /**
     * Each request gets this list by reference, so listeners added or removed after a request is
     * queued still change who hears its result.
     */
    private static ArrayList<ResultListener> observers = new ArrayList<>();
    private static AccountApi instance = null;
    private static X queueHelper = null;

    /**
     * Guards the list only in addObserver, removeObserver and notifyObservers.
     */
    private static Object lock = new Object();

    /**
     * Not synchronized: only the first call creates the instance and passes its context to
     * X.getInstance$39aa862d, and contexts from later calls are ignored.
     */
    public static AccountApi getInstance(Context context) {
        if (instance == null) {
            instance = new AccountApi();
            queueHelper = X.getInstance$39aa862d(context);
        }
        return instance;
    }

    public static void fetchAccountMap(String platform, String mappedID) {
        // Arguments go into the URL exactly as given, with no URL encoding; for example platform
        // "ib" and mappedID "42" give "/api/ib/account-map?associatedID=42".
        String url = ApiConfig.baseUrl
                + String.format("/api/%s/account-map?associatedID=%s",
                platform, mappedID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 9, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchFaInfo(String accountID) {
        String url = ApiConfig.baseUrl + String.format("/api/ib/account/%s/fa", accountID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 12, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchAccountSummary(String accountID) {
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/account/%s/summary?isCamelCase=False", accountID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 15, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchPositions(String accountID) {
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/account/%s/position?isCamelCase=False", accountID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 16, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchOrders(String accountID) {
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/account/%s/order?isCamelCase=False", accountID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 20, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchMarketData(String symbol) {
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/marketdata/symbol/%s", symbol);
        // POST with no parameter map, so the request carries no form body.
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, 17, observers);
        X.getVolleyQueue().add(request);
    }

    public static void postAccountMap(String platform, String mappingID, String associatedID, String privateID) {
        // The two IDs are joined with a comma in mappedID, so associatedID "A1" and mappingID "M2"
        // send "A1,M2", while privateID is sent as associatedID.
        Map<String, String> params = new HashMap<>();
        params.put("associatedID", privateID);
        params.put("mappedID", associatedID + "," + mappingID);
        String url = ApiConfig.baseUrl
                + String.format("/api/%s/account-map", platform);
        // Request ID 10 separates this Volley path from the form post in postAccountMapAsync,
        // which reports as 11.
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, params, 10, observers);
        X.getVolleyQueue().add(request);
    }

    /**
     * Sends the same two form fields as postAccountMap, but through FormPostTask and
     * BaseApi.postForm rather than Volley, and the task delivers the result through
     * notifyObservers when it finishes.
     */
    public final void postAccountMapAsync(String platform, String mappingID, String associatedID, String privateID) {
        List<NameValuePair> formValues = new ArrayList<>();
        formValues.add(new BasicNameValuePair("associatedID", privateID));
        formValues.add(new BasicNameValuePair("mappedID", associatedID + "," + mappingID));
        String url = ApiConfig.baseUrl + String.format("/api/%s/account-map", platform);
        new FormPostTask(this, url, 11).execute(formValues);
    }

    public static void placeOrder(String accountID, OrderRequest orderRequest) {
        Map<String, String> params = new HashMap<>();
        params.put("symbol", orderRequest.getSymbol());
        params.put("action", orderRequest.getDirection());
        // Appending "" turns the remaining quantity into its decimal string, so 100 is sent as
        // "100".
        params.put("totalQuantity", orderRequest.getRemaining() + "");
        params.put("orderType", orderRequest.getOrderType());
        // The price key is added only when this value is non-null; otherwise the form leaves it
        // out.
        if (orderRequest.getAccount() != null)
            params.put("price", orderRequest.getAccount());
        params.put("tif", orderRequest.getTif());
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/account/%s/order", accountID);
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, params, 21, observers);
        X.getVolleyQueue().add(request);
    }

    public static void cancelOrder(String accountID, String orderID) {
        String url = ApiConfig.baseUrl
                + String.format("/api/ib/account/%s/order/%s", accountID, orderID);
        // Built with the constructor that takes no parameters, so no form body is sent and the
        // path alone names the order.
        VolleyRequest request = new VolleyRequest(Request.Method.DELETE, url, 22, observers);
        X.getVolleyQueue().add(request);
    }


    /**
     * indexOf compares with equals, so a listener equal to one already in the list is not added
     * again.
     */
    public static void addObserver(ResultListener observer) {
        synchronized (lock) {
            int i = observers.indexOf(observer);
            if (i < 0) {
                Log.d("AccountConnPool", "add observer: " + observer);
                observers.add(observer);
            }
        }
    }


    /**
     * Removes the first equal entry, and a listener that was never added is ignored.
     */
    public static void removeObserver(ResultListener observer) {
        synchronized (lock) {
            int i = observers.indexOf(observer);
            if (i >= 0) {
                observers.remove(observer);
                Log.d("AccountConnPool", "remove observer: " + observer);
            }
        }
    }

    /**
     * Calls onResult on each listener in list order while holding lock, so add and remove calls
     * from other threads wait until every listener has returned.
     */
    public static void notifyObservers(int requestID, ApiResponse apiResponse) {
        synchronized (lock) {
            for (int i = 0; i < observers.size(); i++) {
                observers.get(i).onResult(requestID, apiResponse);
            }
        }
    }


}
