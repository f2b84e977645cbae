/*
 * Keeps a RealtimeQuoteService bound while the fragment is resumed, and subscribes it to a
 * Subscription on the watchlist stock rows. onResume starts and binds the service. The connection
 * callback builds the Subscription, takes the service from the binder and subscribes. A receiver,
 * registered from onStart to onStop, subscribes again when a broadcast carries a "_sync_list"
 * extra, but only while the service is held. onPause unbinds, clears the service field and stops
 * the service.
 */
package com.alvobex.watchlist;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;

public abstract class BaseWatchListFragment extends Fragment {
    /**
     * Set in onServiceConnected and cleared in onPause; while it is null, no subscription is sent.
     */
    RealtimeQuoteService quoteService;
    Subscription stockAdapter;

    private BroadcastReceiver syncReceiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context cart, Intent intent) {
         Log.d("WatchListLightStream", "onSyncFinished");
         Bundle data = intent.getExtras();
         if(data != null) {
            // A broadcast can arrive before the first connection or after onPause has cleared
            // quoteService, so the null check is needed.
            if((quoteService != null) && (data.containsKey("_sync_list"))) {
                quoteService.subscribe(stockAdapter);
            } 
         }
      }
    };
        
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder binder) {
            Log.d("WatchListLightStream", "onServiceConnected ATTACH");
            stockAdapter = new Subscription(WatchListProvider.buildUri("_watchlist_stock"),
                    "_area",
                    "_exchange_symbol",
                    "_stock_code",
                    "_price",
                    "_change",
                    "_change_percent");
            // Assigned after the Subscription is built, so whenever quoteService is non-null,
            // stockAdapter is too; the receiver relies on that.
            quoteService = ((RealtimeQuoteBinder) binder).service;
            quoteService.subscribe(stockAdapter);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d("WatchListLightStream", "onServiceDisconnected " + className);
        }
    };
        
    @Override
    public void onStart() {
        super.onStart();
        // Paired with the unregister in onStop, so the receiver also hears broadcasts while the
        // fragment is paused.
        getActivity().registerReceiver(syncReceiver, new IntentFilter("com.alvobex.watchlist.service"));
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        Log.d("WatchListLightStream", "attachQuoteService");
        Intent intent = new Intent(getActivity(), RealtimeQuoteService.class);
        // The service is both started and bound; onPause undoes both, unbinding first and then
        // stopping.
        getActivity().startService(intent);
        getActivity().bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);         
    }

    @Override
    public void onPause() {
        Log.d("WatchListLightStream", "detachQuoteService");
        getActivity().unbindService(serviceConnection);
        // onServiceDisconnected is not called for an explicit unbind, so the field is cleared here
        // to stop the receiver using a stale service.
        quoteService = null;
        
        Intent intent = new Intent(getActivity(), RealtimeQuoteService.class);
        getActivity().stopService(intent);
        super.onPause();
    }
    
    @Override
    public void onStop() {
        getActivity().unregisterReceiver(syncReceiver);
        super.onStop();
    }
}
