/*
 * Keeps a streaming quote session open and rebuilds per-adapter table subscriptions whenever a
 * Subscription item is queued. The constructor fills the shared connection info with the current
 * user's name and access token, then opens the connection on a background thread. It also builds
 * one QuoteTableSubscriber per singleton adapter name and gives each the symbols configured for
 * its adapter. When the listener reports the connection is up, a dispatch thread starts and drains
 * items that enqueue adds under queueLock. For each item it unsubscribes every subscriber, reloads
 * its symbols from the provider and subscribes again; onClose stops that thread.
 */
package com.alvobex.watchlist;

import android.content.ContentResolver;
import android.content.Context;
import android.util.Log;

import com.soldanor.ls_client.ConnectionListener;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public final class QuoteClient extends LSClient {
    /**
     * Shared with the connection thread; the credentials written into it below are what
     * openConnection receives.
     */
    QuoteConnectionInfo info;
    ContentResolver contentResolver;

    String sessionId;
    /**
     * One subscriber per name in the singleton adapter array, filled once in the constructor and
     * walked by the dispatch thread on every pass.
     */
    List<QuoteTableSubscriber> subscriptions = new ArrayList<>();
    Thread pushThread;

    final Object queueLock = new Object();
    /**
     * Items waiting for the dispatch thread; read and written only inside synchronized
     * (queueLock), and queueLock is also the monitor used by wait and notify.
     */
    Queue<Subscription> pendingUpdates = new LinkedList<>();
    /**
     * Set by onConnectionEstablished and cleared by onClose; the dispatch loop keeps running only
     * while it is true.
     */
    boolean connected = false;
    private Context context;

    public QuoteClient (Context context, QuoteConnectionInfo quoteConnectionInfo) {
        this.context = context;
        contentResolver = this.context.getContentResolver();
        this.info = quoteConnectionInfo;

        // Captured by the anonymous Runnable below, which needs a final local.
        final QuoteConnectionInfo info = this.info;
        // Credentials are set before the connection thread starts, since that thread passes this
        // same object to openConnection.
        info.user = TBApplication.getCurrentUser().getUserName();
        info.password = OAuthClient.getInstance().getAccessToken();
        sessionId = info.getSessionId();

        // The connection is opened off the calling thread; any exception it throws is only
        // printed.
        new Thread(new Runnable(){
            @Override
            public void run() {
                try {
                    openConnection(info, connectionListener);
                } catch (PushConnException | PushServerException | PushUserException e) {
                    e.printStackTrace();
                }
            }
        }).start();

        // Each name in this array gets its own QuoteTableSubscriber, so a repeated name yields two
        // subscribers for the same adapter.
        final List<String> singletonNames = Arrays.asList(context.getResources().getStringArray(R.array.light_streamer_adapter_names_singleton));
        for (int i = 0; i < singletonNames.size(); i++) {
            subscriptions.add(new QuoteTableSubscriber(this, context, singletonNames.get(i)));
        }

        // symbols and dataNames are parallel arrays: entry i of symbols belongs to adapter
        // dataNames[i]. Every pair is offered to every subscriber, and addSymbol keeps it only
        // where the adapter name matches, e.g. the pair (A, X) lands only on the subscriber for A.
        // dataNames must be at least as long as symbols.
        final List<String> symbols = Arrays.asList(context.getResources().getStringArray(R.array.light_streamer_adapter_symbols));
        final List<String> dataNames = Arrays.asList(context.getResources().getStringArray(R.array.light_streamer_adapter_names));
        for (int i = 0; i < symbols.size(); i++) {
            for (QuoteTableSubscriber subscription : subscriptions) {
                subscription.addSymbol(dataNames.get(i), symbols.get(i));
            }
        }
    }

    @Override
    public void closeConnection() {
        super.closeConnection();
    }

    /**
     * Receives session events from the base client; only connection establishment and close change
     * state here, the rest only log.
     */
    ConnectionListener connectionListener = new ConnectionListener() {

        @Override
        public void onSessionStarted(boolean enabledPolling) {
        }

        @Override
        public void onNewBytes(long numBytes) {
        }

        @Override
        public void onDataError(PushServerException e) {
            Log.d("QuoteClient", "onDataError");
        }

        @Override
        public void onActivityWarning(boolean warningOn) {
            Log.d("QuoteClient", "onActivityWarning");
        }

        // Clearing connected ends the dispatch loop at its next check, and the interrupt wakes it
        // if it is blocked in queueLock.wait(), where the InterruptedException ends run().
        @Override
        public void onClose() {
            Log.d("QuoteClient", "onClose");
            connected = false;
            if (pushThread != null && pushThread.isAlive()) {
                pushThread.interrupt();
            }
            pushThread = null;
        }

        @Override
        public void onEnd(int cause) {
            Log.d("QuoteClient", "onEnd");
        }

        @Override
        public void onFailure(PushServerException e) {
            Log.d("QuoteClient", "onFailure " + e.getMessage());
        }

        @Override
        public void onFailure(PushConnException e) {
            Log.d("QuoteClient", "onFailure" + e.getMessage());
        }

        // The connected check means a repeated establishment callback does not start a second
        // dispatch thread while one is running.
        @Override
        public void onConnectionEstablished() {
            Log.d("QuoteClient", "onConnectionEstablished");
            if (!connected) {
                connected = true;
                pushThread = new Thread(dispatchTask);
                pushThread.start();
            }
        }
    };

    /**
     * Runs on pushThread. Each pass takes at most one queued item and unsubscribes every
     * subscriber. Only when an item was taken does each subscriber reload its symbols from that
     * item's table and subscribe again. It then sleeps on queueLock unless more items are already
     * waiting.
     */
    Runnable dispatchTask = new Runnable() {
        @Override
        public void run() {
            try {
                while (connected) {
                    Subscription updatingItem;
                    synchronized (queueLock) {
                        updatingItem = pendingUpdates.poll();
                    }
                    for (QuoteTableSubscriber sub : subscriptions) {
                        sub.unsubscribe();
                        if (updatingItem != null) {
                            sub.loadSymbols(updatingItem);
                            sub.subscribe();
                        }
                    }
                    // The size check and the wait use the same lock as enqueue, so an item offered
                    // since the poll above is seen here and the thread goes round again instead of
                    // sleeping.
                    synchronized (queueLock) {
                        if (pendingUpdates.size() == 0) {
                            queueLock.wait();
                        }
                    }
                }
            } catch (InterruptedException ex) {
                // do nothing
            }
        }
    };

    /**
     * May be called from any thread; notify wakes the dispatch thread if it is waiting. Items
     * queued before the connection is established stay in the queue until the dispatch thread
     * starts and reaches them.
     */
    public void enqueue(Subscription subscription) {
        synchronized (queueLock) {
            pendingUpdates.offer(subscription);
            queueLock.notify();
        }
    }
}
