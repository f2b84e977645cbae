/*
 * Gives the exchange code "ib" to the shared TradeExchange logic and turns Interactive Brokers'
 * order actions, order states and price types into the app's string resources. Any value with no
 * matching label comes back unchanged.
 */
package com.alvobex.trade.exchange;

import android.content.Context;

import com.alvobex.alvobex.R;

import java.util.Locale;

/**
 * The Interactive Brokers account ("ib"), plus the labels shown for its order actions, order
 * states and price types. A value without a label is shown as it came.
 */
public final class IBExchange extends TradeExchange {

    /**
     * Package-private, so code in other packages reaches it only through
     * TradeExchange.getInstance("ib"), which caches the instance.
     */
    IBExchange(Context context) {
        super(context, "ib");
    }

    public static String getActionLabel(Context context, String action) {
        // equalsIgnoreCase is false for null, so a null action falls through and null is returned.
        if ("BUY".equalsIgnoreCase(action))
            return context.getString(R.string.order_action_buy);
        if ("SELL".equalsIgnoreCase(action))
            return context.getString(R.string.order_action_sell);
        return action;
    }

    public static String getStatusLabel(Context context, String status) {
        // Unlike the other two mappers, a null status becomes an empty string here.
        if (status == null)
            return "";
        // Locale.ROOT keeps the lowercasing independent of the device language, so "PreSubmitted"
        // reliably matches "presubmitted".
        switch (status.toLowerCase(Locale.ROOT)) {
            case "pendingsubmit":
            case "presubmitted":
            case "submitted":
                return context.getString(R.string.order_status_submitted);
            case "filled":
                return context.getString(R.string.order_status_filled);
            case "pendingcancel":
            case "cancelled":
            case "apicancelled":
                return context.getString(R.string.order_status_cancelled);
            case "inactive":
                return context.getString(R.string.order_status_inactive);
            default:
                // Returns the original spelling, not the lowercased copy.
                return status;
        }
    }

    public static String getPriceTypeLabel(Context context, String priceType) {
        if ("MKT".equalsIgnoreCase(priceType))
            return context.getString(R.string.order_type_market);
        if ("LMT".equalsIgnoreCase(priceType))
            return context.getString(R.string.order_type_limit);
        return priceType;
    }
}
