/*
 * Holds every REST address as a mutable static string built from a single root, so one setRoot
 * call repoints the whole app. The static initializer runs setRoot with DEFAULT_ROOT when the
 * class loads, before any field can be read. Later calls reassign every field in place. Callers
 * complete templates containing "%s" with String.format, and the trailing "?", "&" or "/" shows
 * how each one is meant to be extended.
 */
package com.alvobex.util;

/**
 * Addresses on the app's REST server. Every one is built from one root, the one setting: by default
 * the server on this machine; setRoot points them all elsewhere. "%s" marks what the callers fill
 * in with String.format; addresses read with getForm or with "access_token=" appended end in "?"
 * or "&", the prefixes that callers extend end in "/".
 */
public final class ApiUrls {
    /**
     * Loopback root used until setRoot is called with another one; it already ends in the "/" that
     * setRoot relies on.
     */
    public static final String DEFAULT_ROOT = "http://127.0.0.1:18080/api/";

    /** Intent extra holding the reset code, not an address. */
    public static final String RESET_CODE_KEY = "reset_code";

    // Account
    public static String loginUrl, registerUrl, passwordResetUrl, resetPasswordUrl, profileUrl,
            userProfileUrl, pushTokenUrl, unregisterUrl, resourceBaseUrl;
    // Posts and replies
    public static String timelineUrl, userPostsUrl, userCommentsUrl, userFriendsUrl, deleteStatusUrl,
            likeUrl, unlikeUrl, fetchMessageUrl, uploadPhotoUrl, recentItemsUrl, userItemsUrl,
            itemDetailsUrl, commentsUrl, repliesUrl, commentUrl, replyReadUrl;
    // Friends
    public static String friendsUrl, strangersUrl, feedUrl, rootUrl, topUrl, childrenUrl, postItemUrl,
            detailUrl, updateItemUrl, fetchItemUrl, deleteItemUrl, itemUrl;
    // Circles
    public static String C, D, E, F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, U, V, W, X, Y, Z, aa, aC,
            w, x, y;
    // Invite codes
    public static String couponListUrl, ownerUrl, createCouponsUrl, batchUrl, createForUrl, addCountUrl,
            deleteUrl, disableUrl, revokeUrl, redeemUrl, fetchUrl;
    // Stocks, watch lists and images
    public static String riverListUrl, riverPageUrl, riverWithTokenUrl, WATCH_LIST_URL, IMAGE_BASE_URL;

    static {
        // Without this call, every address field would stay null until a caller ran setRoot.
        setRoot(DEFAULT_ROOT);
    }

    /** Builds every address from root, which ends in "/". */
    public static void setRoot(String root) {
        // Plain concatenation adds no separator, so root must end in "/": a root ending in "api"
        // would give "apioauth/token". Strings are immutable, so an address read before a later
        // setRoot keeps the old root.
        loginUrl = root + "oauth/token";
        registerUrl = root + "users";
        passwordResetUrl = root + "password/reset_code";
        resetPasswordUrl = root + "password";
        profileUrl = root + "profile?";
        // Ends in "?" so a query can follow directly: String.format(userProfileUrl, "42") gives
        // root + "users/42?".
        userProfileUrl = root + "users/%s?";
        pushTokenUrl = root + "devices";
        // Same address as pushTokenUrl; the two differ only in the name callers use.
        unregisterUrl = root + "devices";
        resourceBaseUrl = root + "resources/";

        timelineUrl = root + "timeline?";
        userPostsUrl = root + "users/%s/posts?";
        userCommentsUrl = root + "users/%s/comments?";
        userFriendsUrl = root + "messages/%s?";
        deleteStatusUrl = root + "messages/%s";
        likeUrl = root + "messages/%s/buzz";
        unlikeUrl = root + "messages/%s/bull";
        fetchMessageUrl = root + "messages/%s/bear";
        uploadPhotoUrl = root + "photos";
        recentItemsUrl = root + "users/%s/messages?";
        // Placeholders fill in order: String.format(userItemsUrl, "7", "100") gives
        // "users/7/messages?since_id=100&", and the trailing "&" lets further parameters be
        // appended.
        userItemsUrl = root + "users/%s/messages?since_id=%s&";
        itemDetailsUrl = root + "users/%s/messages?max_id=%s&";
        commentsUrl = root + "messages/%s/replies?";
        repliesUrl = root + "messages/%s/replies?max_id=%s&";
        commentUrl = root + "replies/%s";
        replyReadUrl = root + "replies/%s/buzz";

        friendsUrl = root + "friends";
        strangersUrl = root + "friends/pending";
        feedUrl = root + "friends/rejected";
        rootUrl = root + "friends/blocked?";
        topUrl = root + "friends/suggested?";
        childrenUrl = root + "users/search/";
        postItemUrl = root + "friends/accept/";
        detailUrl = root + "friends/invite/";
        updateItemUrl = root + "friends/reject/";
        fetchItemUrl = root + "friends/unreject/";
        deleteItemUrl = root + "friends/";
        itemUrl = root + "blocks/";

        C = root + "circles/%s/admins/%s";
        D = root + "circles/%s/admins/%s";
        I = root + "circles/%s/blocks/%s";
        R = root + "circles/%s/invitations/%s";
        H = root + "circles/%s/blocks/%s";
        E = root + "circles/%s/applications/%s";
        U = root + "circles/%s/members/%s";
        P = root + "circles/%s/applications/%s";
        J = root + "circles/%s/type/%s";
        T = root + "circles/%s/apply";
        Y = root + "circles/%s/accept";
        Z = root + "circles/%s/refuse";
        V = root + "circles/%s/vote";
        M = root + "circles/%s";
        W = root + "circles/%s/profile";
        K = root + "circles";
        // L is M's path with "?" appended, for callers that add query parameters.
        L = root + "circles/%s?";
        N = root + "circles/mine?";
        X = root + "circles/invited?";
        aa = root + "circles/rejected?";
        S = root + "circles/reviewed?";
        aC = root + "circles/search/";
        F = root + "circles/%s/applications?";
        Q = root + "circles/%s/ignored?";
        G = root + "circles/%s/blocks?";
        O = root + "circles/%s/members?";
        w = root + "circles/%s/posts?";
        x = root + "circles/%s/photos/count?before=%s&";
        // Two placeholders, the path segment then the before value: String.format(y, "5", "30")
        // gives "circles/5/photos?before=30&".
        y = root + "circles/%s/photos?before=%s&";

        couponListUrl = root + "coupons";
        // Same address as couponListUrl, just as addCountUrl matches ownerUrl.
        createCouponsUrl = root + "coupons";
        batchUrl = root + "coupons/%s";
        deleteUrl = root + "coupons/%s/enable";
        disableUrl = root + "coupons/%s/disable";
        fetchUrl = root + "coupons/%s/redeem?";
        ownerUrl = root + "circles/%s/coupons";
        addCountUrl = root + "circles/%s/coupons";
        // createForUrl, revokeUrl and redeemUrl each take two values: the circle segment first,
        // the coupon segment second.
        createForUrl = root + "circles/%s/coupons/%s";
        revokeUrl = root + "circles/%s/coupons/%s/enable";
        redeemUrl = root + "circles/%s/coupons/%s/disable";

        riverListUrl = root + "stocks/%s/messages?";
        riverPageUrl = root + "suggestions/%s?";
        riverWithTokenUrl = root + "stocks/%s?";
        WATCH_LIST_URL = root + "watchlists";
        // Prefix ending in "/", like resourceBaseUrl, to which callers append the rest.
        IMAGE_BASE_URL = root + "images/";
    }
}
