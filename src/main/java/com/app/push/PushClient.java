/*
 * Holds the one streaming connection the app shares. A lazily built singleton owns the LSClient, a
 * ConnectionStatusListener and an UpdateDispatcher, and all three read the same listeners list.
 * connect and subscribeTable each start a new thread running ConnectTask or SubscribeTask, so they
 * return before anything is sent. connectionState and subscribedKey are static fields shared with
 * those tasks and with the status listener.
 */
package com.app.push;

import android.util.Log;

import com.alvobex.trade.listener.ItemListener;
import com.soldanor.ls_client.LSClient;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.SubscrException;
import com.soldanor.ls_client.SubscribedTableKey;
import com.alvobex.util.Logger2;

import java.util.ArrayList;

public final class PushClient {

	ConnectionStatusListener connectionListener;
	UpdateDispatcher tableListener;

	/**
	 * The same list object is handed to UpdateDispatcher, so listeners added later get quote
	 * updates as well as status changes.
	 */
	ArrayList<ItemListener> listeners;
	private static PushClient instance;
	LSClient client;
	
	/**
	 * SubscribeTask sets this field and reads it to drop the previous table before subscribing a
	 * new one.
	 */
	static SubscribedTableKey subscribedKey = null;
	
	static int connectionState = 0;
	
	String logTag = "OrderSDK LS Client";
	
	private PushClient() {
		listeners = new ArrayList<ItemListener>();
		connectionListener = new ConnectionStatusListener(this);
		tableListener = new UpdateDispatcher(listeners);
		
		client = new LSClient();
	}

	public synchronized static PushClient getInstance() {
		if (instance == null) {
			instance = new PushClient();
		}
		return instance;
	}

	public synchronized void connect(String adapter, String dataProvider, String[] symbols) {
		Runnable task = new ConnectTask(this, adapter, symbols, dataProvider);
		new Thread(task ).start();
	}
	
	/**
	 * Close connection
	 */
	public void disconnect() {
		subscribedKey = null;
		if (client  != null) {
			connectionState = 0;
			
			if (subscribedKey != null) {
				try {
					client.unsubscribeTable(subscribedKey );
				} catch (final SubscrException e) {
					Logger2.log(logTag, "SubscrException: " + e);
				} catch (final PushServerException e) {
					Logger2.log(logTag, "PushServerException: " + e);
				} catch (final PushConnException e) {
					Logger2.log(logTag, "PushConnException: " + e);
				}
			}
			
			Log.i(logTag, "LS Close connect");
			client.closeConnection();
		}
	}

	/**
	 * Subscribe table
	 */
	public void subscribeTable(String adapter, String[] symbols) {
		Runnable r = null;
		if (client  != null) {
			r = new SubscribeTask(this, symbols, adapter);
			Thread thread = new Thread(r);
			thread.start();
		}
	}

	public void addListener(ItemListener listener) {
		// indexOf compares with equals, so a listener already present is not added twice.
		// removeListener likewise does nothing for a listener that is absent.
		if (listeners.indexOf(listener) < 0) {
			listeners.add(listener);
		}
	}

	public void removeListener(ItemListener listener) {
		if (listeners.indexOf(listener) >= 0) {
			listeners.remove(listener);
		}
	}
}
