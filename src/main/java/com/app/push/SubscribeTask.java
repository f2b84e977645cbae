/*
 * Runs on its own thread to replace the current quote subscription with one for the given symbols.
 * It first unsubscribes the table in PushClient.subscribedKey, if there is one, and then stores
 * the key of the new table there. Library exceptions are only logged. If the unsubscribe or the
 * subscribe throws, subscribedKey keeps its earlier value.
 */
package com.app.push;

import com.soldanor.ls_client.ExtendedTableInfo;
import com.soldanor.ls_client.PushConnException;
import com.soldanor.ls_client.PushServerException;
import com.soldanor.ls_client.PushUserException;
import com.soldanor.ls_client.SimpleTableInfo;
import com.soldanor.ls_client.SubscrException;
import com.alvobex.util.Logger2;

final class SubscribeTask implements Runnable {
	private PushClient client;
	private String[] symbols;
	private String adapter;

	SubscribeTask(PushClient client, String[] symbols, String adapter) {
		this.client = client;
		this.symbols = symbols;
		this.adapter = adapter;
	}

	@Override
	public void run() {
		// These sixteen quote fields are subscribed in MERGE mode from the adapter passed in.
		// Updates reach every ItemListener through client.tableListener.
		String[] fields = { "SecType", "Symbol", "BidPrice", "BidSize",
				"AskPrice", "AskSize", "Price", "TradeVolume",
				"TotalVolumeTraded", "NetChgPrevDDay", "PriceDelta", "FirstPx",
				"HighPx", "LowPx", "PrevClosePx", "MDEntryTime" };

		try {
			final SimpleTableInfo info = new ExtendedTableInfo(symbols,
					"MERGE", fields, true);
			info.setDataAdapter(adapter);
			if (PushClient.subscribedKey != null) {
				client.client.unsubscribeTable(PushClient.subscribedKey);
				Logger2.log(client.logTag, "Un subscribe table: " + PushClient.subscribedKey);
			}

			PushClient.subscribedKey = client.client.subscribeTable(info,client.tableListener, false);

			Logger2.log(client.logTag, "Subscribe table: " + PushClient.subscribedKey);
		} catch (final SubscrException e) {
			Logger2.log(client.logTag, "Subscribe SubscrException: " + e);
		} catch (final PushServerException e) {
			Logger2.log(client.logTag, "Subscribe SubscrException: " + e);
		} catch (final PushUserException e) {
			Logger2.log(client.logTag, "Subscribe SubscrException: " + e);
		} catch (final PushConnException e) {
			Logger2.log(client.logTag, "Subscribe SubscrException: " + e);
		}

	}
}
