/*
 * Reports whether the device has an active data network that is both connected and available, and
 * logs the first reason it finds when there is none.
 */
package com.market.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvobex.util.Logger2;

public final class NetworkUtils {
    private static String logTag = "NetworkStatusReceiver";

    /**
     * Returns true only when all checks pass: the service exists, an active network is reported,
     * and that network is connected and available. Every other path leaves result false.
     */
    public static boolean isNetworkAvailable(Context context) {
        boolean result = false;
        ConnectivityManager connectivityMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null == connectivityMgr) {
            Logger2.log(logTag, "connectivity manager is null when checking active network");
        } else {
            // check available data network
            NetworkInfo activeNetworkInfo = connectivityMgr.getActiveNetworkInfo();
            if (activeNetworkInfo == null) {
                Logger2.log(logTag, "no active network when checking active network");
            } else {
                // isConnected is checked first, so a network that is both disconnected and
                // unavailable is logged as not connected.
                if (!activeNetworkInfo.isConnected()) {
                    Logger2.log(logTag, "current network is not connected when checking active network");
                } else if (!activeNetworkInfo.isAvailable()) {
                    Logger2.log(logTag, "current network is not available when checking active network");
                } else { // data network is connected and available
                    result = true;
                }
            }
        }
        return result;
    }
}
