/*
 * Swaps a cursor into the guru activity's messageAdapter, stops the refresh indicator and selects
 * the row at index pageSize.
 */
package com.alvobex.Activity.ChatActivity;

import android.database.Cursor;

public final class GuruCursorUpdater implements Runnable {
	private GuruChatActivity activity;
	private Cursor cursor;
	
	GuruCursorUpdater(GuruChatActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		activity.messageAdapter.changeCursor(cursor);
		activity.refreshableView.stopRefresh();
		activity.messageList.setSelection(ChatRoomBasedActivity.pageSize);
	}
}
