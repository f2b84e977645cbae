/*
 * Manages one push-server session for streaming quotes. connect() opens it on a background thread,
 * and the library then calls the ConnectionListener methods below. Those methods keep the
 * connected and connecting flags and send status codes to the StreamListener: 1 when established
 * or already connected, 0 on close, and 10 on errors the listener answers with a reconnect.
 * subscribe() and resubscribe() start threads that wait for connected, turn symbols into tables
 * through the subclass's buildTableInfos, and store each returned key so unsubscribeAll() can drop
 * it. Pushed rows arrive in onUpdate and go straight to the listener.
 */
package com.stock.lightstream;

import android.content.Context;
import android.util.Log;

import com.soldanor.ls_client.ConnectionInfo;
import com.soldanor.ls_client.ConnectionListener;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscrException;
import com.soldanor.ls_client.SubscribedTableKey;
import com.soldanor.ls_client.UpdateInfo;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public abstract class BaseStreamClient implements ConnectionListener, HandyTableListener {

    /**
     * Created by the subclass constructor. connect, subscribe and resubscribe use it without a
     * null check, while disconnect and unsubscribeAll skip it when null.
     */
    protected LSClient client;

    protected String serverUrl;
    /**
     * 0 for the China client, anything else for the global one. Every onConnectionStatus call
     * carries it, so the listener knows which client to reconnect.
     */
    int serverType;
    String logTag = "SoldaNorClient";

    protected String adapter;
    protected String mode;
    /**
     * Static, so one array serves every instance of both subclasses; the last setFieldList call on
     * any client applies to all of them.
     */
    protected static String[] fieldList;
    StreamListener listener;
    /**
     * Keys of tables opened in this session. Subscribe threads, unsubscribeAll, disconnect and the
     * connection callbacks all lock this list before touching it, because they run on different
     * threads.
     */
    ArrayList<SubscribedTableKey> subscriptions = new ArrayList<>();
    /**
     * connected is set only by the connection callbacks. connecting makes connect() return early
     * until onClose, onFailure(PushConnException) or a failed open clears it.
     */
    boolean connected = false;
    boolean connecting = false;
    protected Context context;

    /**
     * Sets up state only; the subclass must assign client. The log tag gets " CHINA" for type 0
     * and " GLOBAL" for any other type.
     */
    public BaseStreamClient(Context context, String url, int type, StreamListener listener) {
        serverUrl = url;
        serverType = type;
        connected = false;
        this.listener = listener;
        if(type == 0){
            logTag += " CHINA";
            Log.d(logTag, "SoldaNorClient CHINA create " + this);
        } else {
            logTag += " GLOBAL";
            Log.d(logTag, "SoldaNorClient GLOBAL create " + this);
        }
        subscriptions = new ArrayList<>();
        this.context = context;
    }

    public final void setAdapter(String name) {
        adapter = name;
    }

    public final void setMode(String name) {
        mode = name;
    }

    public final void setFieldList(String[] list) {
        fieldList = list;
    }


    /**
     * Both subclasses return one table per symbol they serve and leave out the rest, so the list
     * may be shorter than the input or empty.
     */
    protected abstract ArrayList<SimpleTableInfo> buildTableInfos(String[] symbols);


    /**
     * 尝试重连
     */
    public final synchronized void connect() {
        // connecting is set before the thread starts and the method is synchronized, so a call
        // made while an open is still running lands here instead of opening a second session. It
        // still reports status 1.
        if (connected || connecting) {
            Log.i(logTag, "has connected, no need to reconnect");
            if(listener != null){
                listener.onConnectionStatus(1, serverType);
            }
        } else {
            connecting = true;
            new Thread(new Runnable() {
                @Override
                public final void run() {

                    Log.i(logTag, "LS Start connect");

                    // Any earlier session is closed first, so a reconnect replaces it rather than
                    // adding another.
                    client.closeConnection();
                    ConnectionInfo ci = new ConnectionInfo();
                    ci.pushServerUrl = serverUrl;
                    ci.adapter = adapter;
                    ci.user = TBApplication.getCurrentUser().getUserName();
                    OAuthClient.getInstance();
                    ci.password = OAuthClient.getAccessToken();
                    try {
                        client.openConnection(ci, BaseStreamClient.this);
                    } catch (PushConnException ex) {
                        // Only a connection error reports status 10, which MarketDataManager
                        // answers with a reconnect. Server and user errors are only logged.
                        connecting = false;
                        listener.onConnectionStatus(10, serverType);
                        Log.e(logTag, ex.toString());
                    } catch (PushServerException ex) {
                        connecting = false;
                        Log.e(logTag, ex.toString());
                    } catch (PushUserException ex) {
                        connecting = false;
                        Log.e(logTag, ex.toString());
                    }
                }
            }).start();
        }
    }

    /**
     * 等待连接建立后订阅传入的symbols
     *
     * @param symbols 目标symbol数组
     */
    public final synchronized void subscribe(final String[] symbols) {

        // The synchronized method only starts this thread. The thread runs without the instance
        // lock, so it can overlap a resubscribe thread.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                int count = 0;
                // Checks connected once a second, up to 50 times, so it waits about 50 seconds. An
                // interrupt skips count++ and does not shorten the wait. After the limit it tries
                // to subscribe anyway.
                while(!connected && count < 50){
                    try {
                        Thread.sleep(1000);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (symbols.length != 0) {
                    //封装symbol
                    ArrayList<SimpleTableInfo> tableInfo = buildTableInfos(symbols);
                    if (tableInfo.size() != 0) {
                        for (int i = 0; i < tableInfo.size(); i++) {
                            try {
                                SubscribedTableKey subscription = client.subscribeTable(tableInfo.get(i), BaseStreamClient.this, false);
                                //存储 subscribeKey
                                synchronized (subscriptions) {
                                    subscriptions.add(subscription);
                                }
                                Logger2.debug(logTag, "subscribe symbol: " + symbols[i]);
                            } catch (PushConnException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                            } catch (PushServerException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                            } catch (PushUserException ex) {
                                Log.e(logTag, ex.toString());
                            } catch (SubscrException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                                // A closed connection clears connected, calls connect() and ends
                                // the loop, so later tables are not subscribed in this call.
                                // connect() only starts a new open if connecting was already
                                // cleared; otherwise it just reports status 1.
                                if (ex.toString().contains("Connection closed")) {
                                    connected = false;
                                    connect();
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * 等待连接建立后，先解除已有订阅，再订阅传入的symbols
     *
     * @param symbols 目标symbol数组
     */
    public final synchronized void resubscribe(final String[] symbols) {

        // Same steps as subscribe, but the thread holds the instance lock from unsubscribeAll to
        // the last table, so connect, subscribe, disconnect and further resubscribe calls wait for
        // it.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                int count = 0;
                // Checks every 500 ms, up to 50 times, so it waits about 25 seconds, half of
                // subscribe's wait.
                while(!connected && count < 50){
                    try {
                        Thread.sleep(500);
                        count++;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Old tables are dropped before the new ones are added, even if the wait timed
                // out. One resubscribe runs at a time, so two racing calls leave one table.
                synchronized (BaseStreamClient.this) {
                unsubscribeAll();
                if (symbols.length != 0) {
                    //封装symbol
                    ArrayList<SimpleTableInfo> tableInfo = buildTableInfos(symbols);
                    if (tableInfo.size() != 0) {
                        for (int i = 0; i < tableInfo.size(); i++) {
                            try {
                                SubscribedTableKey subscription = client.subscribeTable(tableInfo.get(i), BaseStreamClient.this, false);
                                //存储 subscribeKey
                                synchronized (subscriptions) {
                                    subscriptions.add(subscription);
                                }
                                Logger2.debug(logTag, "subscribe symbol: " + symbols[i]);
                            } catch (PushConnException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                            } catch (PushServerException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                            } catch (PushUserException ex) {
                                Log.e(logTag, ex.toString());
                            } catch (SubscrException ex) {
                                listener.onConnectionStatus(10, serverType);
                                Log.e(logTag, ex.toString());
                                // connect() is synchronized on the lock this thread already holds,
                                // so the call re-enters it instead of blocking.
                                if (ex.toString().contains("Connection closed")) {
                                    connected = false;
                                    connect();
                                    break;
                                }
                            }
                        }
                    }
                }
                }
            }
        }).start();
    }


    /**
     * 断开链接
     */
    public final synchronized void disconnect() {

        // Clears connecting and the stored keys without unsubscribing each one, then closes the
        // session. connected is left for onClose to clear, so until that callback runs connect()
        // keeps returning early.
        new Thread(new Runnable() {
            @Override
            public final void run() {
                connecting = false;
                synchronized (subscriptions) {
                    subscriptions.clear();
                }
                if (client != null) {
                    Log.i(logTag, "StockRiver LS Close connect");
                    client.closeConnection();
                }
            }
        }).start();
    }


    /**
     * 解除订阅
     */
    public final void unsubscribeAll() {

        // A failure on one key is logged and the loop goes on with the next key.
        if (client != null) {
            // Keys are copied and the list emptied under its lock, then unsubscribed outside it,
            // so the network calls do not hold up threads that add or clear keys. With nothing
            // stored, the loop does not run.
            ArrayList<SubscribedTableKey> keys;
            synchronized (subscriptions) {
                keys = new ArrayList<>(subscriptions);
                subscriptions.clear();
            }
            for (int i = 0; i < keys.size(); i++) {
                try {
                    client.unsubscribeTable(keys.get(i));
                    Logger2.debug(logTag, "unSubscribeSymbolData table: " + keys.get(i).toString());
                } catch (SubscrException e) {
                    e.printStackTrace();
                } catch (PushServerException e) {
                    e.printStackTrace();
                } catch (PushConnException e) {
                    e.printStackTrace();
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            }

        }
    }

    /**
     * Passes the item name and update on unchanged; the table ID is not used.
     */
    @Override
    public void onUpdate(int updatedTableID, String updatedItemName, UpdateInfo update) {
        listener.onPriceUpdate(updatedItemName, update);
    }

    /**
     * This and the other empty callbacks are required by the listener interfaces and change no
     * state.
     */
    @Override
    public void onSnapshotEnd(int subscrTableID, String subscrTableInfo) {

    }

    @Override
    public void onRawUpdatesLost(int subscrTableID, String subscrTableInfo, int lostUpdates) {

    }

    @Override
    public void onUnsubscr(int removedTableID, String removedTableInfo) {

    }

    @Override
    public void onUnsubscrAll() {

    }


    @Override
    public void onConnectionEstablished() {
        // Status 1 goes out before connected is set, so a listener may hear of the connection a
        // moment before subscribe threads see the flag.
        Log.d(logTag, "onConnectionEstablished");
        listener.onConnectionStatus(1, serverType);
        connected = true;
        //一旦connected，停止重连
        connecting = true;
        //在套接字成功建立以后，清空任务队列
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    @Override
    public void onSessionStarted(boolean isPolling) {

    }

    @Override
    public void onNewBytes(long bytes) {

    }

    @Override
    public void onDataError(PushServerException e) {

    }

    @Override
    public void onActivityWarning(boolean warningOn) {

    }

    @Override
    public void onClose() {
        Log.d(logTag, "onClose");
        // Together with onFailure(PushConnException) and a failed open, this clears
        // connecting and allows connect() to start again.
        connected = false;
        connecting = false;
        // MarketDataManager acts only on 1 and 10, so a close on its own starts no reconnect.
        listener.onConnectionStatus(0, serverType);
    }


    @Override
    public void onEnd(int cause) {
        // Unlike onClose, this leaves connecting as it is and sends no status, so nothing
        // reconnects from here.
        connected = false;
        //套接字连接断开, cause指断开的原因
        //在套接字断开以后，清空任务队列
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    @Override
    public void onFailure(PushServerException e) {
        // Like onEnd, no status goes out, so a server-side failure starts no reconnect.
        connected = false;
        synchronized (subscriptions) {
            subscriptions.clear();
        }
    }

    @Override
    public void onFailure(final PushConnException e) {
        // connecting is cleared before status 10 is sent, so the connect() that MarketDataManager
        // calls after its 500 ms wait is not turned away.
        connected = false;
        connecting = false;
        synchronized (subscriptions) {
            subscriptions.clear();
        }
        listener.onConnectionStatus(10, serverType);
    }

}
