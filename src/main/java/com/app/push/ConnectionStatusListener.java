/*
 * Turns connection events from the push library into status codes and passes each one to every
 * registered ItemListener through onStatusChanged. Close, end, connect and failure events also
 * store their code in PushClient.connectionState. Close and end both map to 0, and a cleared
 * activity warning resends the code of the last session start.
 */
package com.app.push;

import android.util.Log;

import com.soldanor.ls_client.ConnectionListener;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;

final class ConnectionStatusListener implements ConnectionListener {
	private PushClient client;
	/**
	 * Remembers isPolling from the last onSessionStarted, so onActivityWarning(false) can resend 4
	 * or 3.
	 */
	private boolean sessionStarted;

	ConnectionStatusListener(PushClient client) {
		this.client = client;
	}

	@Override
	public final void onActivityWarning(final boolean warning) {
		// Warnings and session starts send 5, 4 or 3 without touching connectionState. That field
		// keeps the value from the last connect, close, end or failure event.
		if (warning) {
			notifyStatus(5);
		} else {
			onSessionStarted(sessionStarted);
		}
	}

	@Override
	public final void onClose() {
		PushClient.connectionState = 0;
		notifyStatus(0);
	}

	@Override
	public final void onConnectionEstablished() {
		PushClient.connectionState = 2;
		notifyStatus(2);
	}

	@Override
	public final void onDataError(final PushServerException e) {
		PushClient.connectionState = 6;
		notifyStatus(6);
	}

	@Override
	public final void onEnd(final int cause) {
		PushClient.connectionState = 0;
		notifyStatus(0);
	}

	@Override
	public final void onFailure(final PushServerException e) {
		PushClient.connectionState = 8;
		notifyStatus(8);
	}

	@Override
	public final void onFailure(final PushConnException e) {
		PushClient.connectionState = 7;
		notifyStatus(7);
	}

	@Override
	public final void onNewBytes(final long totalBytes) {
	}

	@Override
	public final void onSessionStarted(boolean isPolling) {
		this.sessionStarted = isPolling;
		if (isPolling) {
			notifyStatus(4);
		} else {
			notifyStatus(3);
		}
	}

	private void notifyStatus(int status) {
		Log.d("Order SDK LS", "updateConnectionStatus : " + status);
		for (int i = 0; i < client.listeners.size(); i++) {
			client.listeners.get(i).onStatusChanged(status);
		}
	}
}
