package com.alvobex.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.text.TextUtils;

/**
 * State of the device's network as the requests need it.
 */
public final class NetworkState {

    /**
     * True when the active network is not Wi-Fi and the system names a default proxy host, so
     * requests must go through that proxy.
     */
    public static boolean isProxyNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || info.getType() == ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return !TextUtils.isEmpty(Proxy.getDefaultHost());
    }
}
