/*
 * Runs on its own thread to open the streaming connection and subscribe the given symbols. Under a
 * class-wide lock it returns early when another task has already set connectionState to 1;
 * otherwise it disconnects and sets that state itself. The connection uses the current user's name
 * and an OAuth access token as credentials. Any library exception triggers disconnect, which puts
 * connectionState back to 0, and runtime exceptions are rethrown after that.
 */
package com.app.push;

import android.util.Log;

import com.soldanor.ls_client.ConnectionInfo;
import com.soldanor.ls_client.ExtendedTableInfo;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscrException;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.alvobex.TBApplication;

final class ConnectTask implements Runnable {
	private PushClient client;
	private String adapter;
	private String[] symbols;
	private String dataProvider;
	
	private static final Object CONNECT_LOCK = new Object();
	
	ConnectTask(PushClient client, String adapter, String[] symbols, String dataProvider) {
		this.client = client;
		this.adapter = adapter;
		this.symbols = symbols;
		this.dataProvider = dataProvider;
	}
	
	@Override
	public void run() {
		// The check and the set happen inside one lock, so two tasks started together cannot both
		// pass the check.
		synchronized (CONNECT_LOCK) {
			if (PushClient.connectionState == 1) {
				Log.i(client.logTag, "LS is connecting, no need connection now");
				return;
			}
			
			client.disconnect();
			PushClient.connectionState = 1;
		}
		
		ConnectionInfo ci = null;
		
		Log.i(client.logTag, "LS Start connect");
		ci = new ConnectionInfo();
		ci.pushServerUrl = "https://stream.example";

		ci.adapter = adapter;
		ci.user = TBApplication.getCurrentUser().getUserName();
		OAuthClient.getInstance();
		ci.password =  OAuthClient.getAccessToken();
		
		try {
			client.client.openConnection(ci, client.connectionListener);
			
			String[] fields = {"JsonString", "Function" };
			// Asks for the JsonString and Function fields of every symbol in DISTINCT mode, read
			// from dataProvider rather than from adapter.
			SimpleTableInfo info = new ExtendedTableInfo(symbols, "DISTINCT", fields, false);
			info.setDataAdapter(dataProvider);
			
			client.client.subscribeTable(info , client.tableListener, false);
		} catch (final PushConnException e) {
			e.printStackTrace();
			client.disconnect();
		} catch (final PushServerException e) {
			e.printStackTrace();
			client.disconnect();
		} catch (final PushUserException e) {
			e.printStackTrace();
			client.disconnect();
		} catch (final SubscrException e) {
			e.printStackTrace();
			client.disconnect();
		} catch (final RuntimeException e) {
			client.disconnect();
			throw e;
		}
	}
}
