/*
 * Tracks network connectivity and, when a broadcast arrives while the active network is connected
 * and a user is current, starts the chat socket through the shared connection pool.
 * isNetworkConnected both answers the check and records a coarse code in the static status field,
 * which onReceive then logs. Because that field is static, the value seen afterwards is the one
 * left by the most recent check from any caller.
 */
package com.alvobex.Service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.alvobex.network.ChatConnectionPool;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public class NetworkStatusReceiver extends BroadcastReceiver {

    private static String TAG = "NetworkStatusReceiver";

    private static ArrayList<Object> listeners = new ArrayList<Object>();

    // 0: no network, 1: connecting, 2: connected
    private static int status = 0;

    /**
     * Returns true only when the active network is both connected and available. Every path
     * overwrites status, so the logged value reflects this call. A network that exists but is not
     * yet connected maps to 1; a missing manager, no active network or an unavailable network maps
     * to 0.
     */
    public static boolean isNetworkConnected(Context context){

        boolean iretVal = false;
        ConnectivityManager conMgr =  (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if(conMgr == null)
        {
            Logger2.warn(TAG, "connectivity manager is null when checking active network");
            status = 0;
        }
        else
        {
            NetworkInfo nInfo = conMgr.getActiveNetworkInfo();
            if(nInfo == null)
            {
                Logger2.warn(TAG, "no active network when checking active network");
                status = 0;
            }
            else if(false == nInfo.isConnected())
            {
                Logger2.warn(TAG, "current network is not connected when checking active network");
                status = 1;
            }
            else if(false == nInfo.isAvailable())
            {
                Logger2.warn(TAG, "current network is not available when checking active network");
                status = 0;
            }
            else
            {
                iretVal = true;
                status = 2;
            }
        }
        return iretVal;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Nothing happens while offline or while no user is current, so the socket is only started
        // once both hold.
        if(isNetworkConnected(context)) {
            if(TBApplication.hasCurrentUser()) {
                ChatConnectionPool.getInstance().startSocketIo();
                Logger2.debug(TAG, "Connection status: " + status);
                for(int i=0;i<NetworkStatusReceiver.listeners.size();i++) {
                    Object listener = NetworkStatusReceiver.listeners.get(i);
                }
            }
        }
    }
}
