/*
 * Reports whether the device has a usable active network. It checks in turn that the connectivity
 * service exists, that an active network is reported, and that this network is both connected and
 * available. The first check that fails logs a warning and returns false.
 */
package com.app.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvobex.util.Logger2;

public final class NetworkUtils {

    private static String tag = "NetworkStatusReceiver";

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connMgr = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connMgr == null) {
            Logger2.warn(tag, "connectivity manager is null when checking active network");
            return false;
        }
        NetworkInfo info = connMgr.getActiveNetworkInfo();
        if (info == null) {
            Logger2.warn(tag, "no active network when checking active network");
            return false;
        }
        // Connected is tested before available, so a network that fails both checks logs only the
        // connected warning.
        if (!info.isConnected()) {
            Logger2.warn(tag, "current network is not connected when checking active network");
            return false;
        }
        if (!info.isAvailable()) {
            Logger2.warn(tag, "current network is not available when checking active network");
            return false;
        }
        return true;
    }
}
