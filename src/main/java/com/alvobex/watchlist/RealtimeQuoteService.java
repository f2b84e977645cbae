/*
 * Runs one quote client per market for as long as the service lives. onStartCommand creates the
 * clients on the first start, subscribe hands each subscription to every client in the list, and
 * onDestroy closes and drops them. A subscription made before the first start command reaches no
 * client, because the list is still empty.
 */
package com.alvobex.watchlist;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.alvobex.alvobex.R;

import java.util.ArrayList;
import java.util.List;

public class RealtimeQuoteService extends Service {
    private List<QuoteClient> sessions = new ArrayList<QuoteClient>();

    @Override
    public IBinder onBind(Intent intent) {
        // A fresh binder is made on each bind and given this service instance.
        RealtimeQuoteBinder binder = new RealtimeQuoteBinder(this);
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("RealtimeQuoteService", "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("RealtimeQuoteService", "onStartCommand");
        // One client per market
        if (sessions.isEmpty()) {
            sessions.add(new QuoteClient(getApplicationContext(), new QuoteConnectionInfo(getApplicationContext(), getString(R.string.light_streamer_server_url_china), "China")));
            sessions.add(new QuoteClient(getApplicationContext(), new QuoteConnectionInfo(getApplicationContext(), getString(R.string.light_streamer_server_url_global), "US")));
            sessions.add(new QuoteClient(getApplicationContext(), new QuoteConnectionInfo(getApplicationContext(), getString(R.string.light_streamer_server_url_china), "BTC")));
        }
        // After the system kills and recreates the service the list starts empty, and the next
        // start command fills it again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        Log.d("RealtimeQuoteService", "onDestroy");
        // Closing the connections before clearing the list keeps any reference to an open
        // connection from being lost.
        for (QuoteClient session : sessions) {
            session.closeConnection();
        }
        sessions.clear();
        super.onDestroy();
    }

    /**
     * Forwards the subscription to every client.
     */
    public final void subscribe(Subscription sub) {
        // Every client receives the subscription, whichever market it serves.
        Log.d("RealtimeQuoteService", "subscribe " + sub.getKey());
        for (QuoteClient session : sessions) {
            session.enqueue(sub);
        }
    }
}
