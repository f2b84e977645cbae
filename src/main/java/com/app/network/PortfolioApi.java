/*
 * Queues Volley requests for portfolio lists, history, trade records, follow status, follow
 * changes and OAuth tokens, each with a fixed ID and sharing this class's own observer list, which
 * is separate from the one in AccountApi. Listeners get results through onResult and failures
 * through onRetry, as they do with AccountApi. Unlike AccountApi, getInstance stores the context
 * on every call, because getApiServerUrl reads the signal server address from it.
 */
package com.app.network;

import android.content.Context;
import android.support.v4.app.X;
import android.util.Log;

import com.android.volley.Request;
import com.alvobex.trade.listener.ResultListener;
import com.app.trading.ApiConfig;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.alvobex.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Two base URLs are used here. The signal endpoints use the string resource read through the
 * stored context, and the follow and token endpoints use ApiConfig.baseUrl. IDs 30 to 36 do not
 * overlap the IDs used in AccountApi.
 */
public final class PortfolioApi {
    /**
     * Each request gets this list by reference, so later registrations apply to requests already
     * queued.
     */
    private static ArrayList<ResultListener> observers = new ArrayList<>();
    private static PortfolioApi instance = null;
    private static X queueHelper = null;
    private static Context context;

    public static PortfolioApi getInstance(Context context) {
        // Overwritten on every call, so the signal endpoints read their server URL through the
        // most recently passed context.
        PortfolioApi.context = context;
        if (instance == null) {
            instance = new PortfolioApi();
            queueHelper = X.getInstance$39aa862d(context);
        }
        return instance;
    }

    public static void fetchPortfolios(String platform, String language) {
        // With platform "ib" and language "en" the path is
        // "/api/signal/portfolio/platform?platform=ib&limit=0&lang=en"; limit is always 0.
        String url = getApiServerUrl()
                + String.format("/api/signal/portfolio/platform?platform=%s&limit=%d&lang=%s",
                platform, 0, language);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 30, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchAccumulatedHistory(String portfolioID) {
        String url = getApiServerUrl()
                + String.format("/api/signal/portfolio/history/accumulate?portfolioID=%s",
                portfolioID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 32, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchTradeRecords(String guru, String signalType) {
        String url = getApiServerUrl() +
                String.format("/api/signal/record/merge?portfolioID=%s&page=1&pageSize=50&tradeID=%s",
                        guru, signalType);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 33, observers);
        X.getVolleyQueue().add(request);
    }

    public static void fetchFollowStatus(String privateID, String portfolioID) {
        String url = ApiConfig.baseUrl +
                String.format("/api/portfolio/follow?AssociatedID=%s&Platform=%s",
                        privateID, portfolioID);
        VolleyRequest request = new VolleyRequest(Request.Method.GET, url, 31, observers);
        X.getVolleyQueue().add(request);
    }

    public static void followPortfolio(String portfolioID, String privateID, String platform) {
        // associatedID and platform go in the form body, and the portfolio ID appears only in the
        // path.
        Map<String, String> params = new HashMap<>();
        params.put("associatedID", privateID);
        params.put("platform", platform);
        String url = ApiConfig.baseUrl
                + String.format("/api/portfolio/%s/follow", portfolioID);
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, params, 34, observers);
        X.getVolleyQueue().add(request);
    }

    public static void unfollowPortfolio(String portfolioID, String privateID, String platform) {
        Map<String, String> params = new HashMap<>();
        params.put("associatedID", privateID);
        params.put("platform", platform);
        String url = ApiConfig.baseUrl
                + String.format("/api/portfolio/%s/unfollow", portfolioID);
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, params, 35, observers);
        X.getVolleyQueue().add(request);
    }

    public static void requestOauthToken(String privateID) {
        // The current access token from OAuthClient becomes the last path segment, after
        // privateID, and VolleyRequest also sends an Authorization header.
        String url = ApiConfig.baseUrl +
                String.format("/api/%s/oauth-token/%s",
                        privateID, OAuthClient.getInstance().getAccessToken());
        // Null parameters mean this POST carries no form body.
        VolleyRequest request = new VolleyRequest(Request.Method.POST, url, null, 36, observers);
        X.getVolleyQueue().add(request);
    }

    private static String getApiServerUrl() {
        // Needs getInstance to have run at least once; with no stored context this call throws
        // NullPointerException.
        return context.getString(R.string.guru_api_server_url);
    }

    /**
     * indexOf compares with equals, so a listener equal to one already present is not added twice.
     */
    public static void addObserver(ResultListener observer) {
        int i = observers.indexOf(observer);
        if (i < 0) {
            Log.d("AccountConnPool", "add observer: " + observer);
            observers.add(observer);
        }
    }

    /**
     * Removes the first equal entry, and a listener that was never added is ignored.
     */
    public static void removeObserver(ResultListener observer) {
        int i = observers.indexOf(observer);
        if (i >= 0) {
            observers.remove(observer);
            Log.d("AccountConnPool", "remove observer: " + observer);
        }
    }


}
