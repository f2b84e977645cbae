/*
 * Passes each table update, with its item key, to every ItemListener in the list it was built
 * with, in list order. The other table callbacks are ignored.
 */
package com.app.push;

import com.alvobex.trade.listener.ItemListener;
import com.soldanor.ls_client.HandyTableListener;
import com.soldanor.ls_client.UpdateInfo;

import java.util.ArrayList;

public final class UpdateDispatcher implements HandyTableListener {
	private ArrayList<ItemListener> listeners;
	
	public UpdateDispatcher(ArrayList<ItemListener> listeners) {
		this.listeners = listeners;
	}
	
	@Override
	public final void onRawUpdatesLost(int lostUpdates, String itemName, int itemPos) {
	}
	
	@Override
	public final void onSnapshotEnd(int itemPos, String itemName) {
	}
	
	@Override
	public final void onUnsubscr(int itemPos, String itemName) {
	}
	
	@Override
	public final void onUnsubscrAll() {
	}
	
	@Override
	public final void onUpdate(int index, String key, UpdateInfo info) {
		// This is PushClient's own list, not a copy, so listeners added or removed there take
		// effect on the next update.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onItemUpdate(key, info);
		}
	}
}
