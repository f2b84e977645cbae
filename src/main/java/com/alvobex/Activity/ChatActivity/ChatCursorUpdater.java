/*
 * Swaps a cursor into the activity's chatAdapter, ends the pull-to-refresh, and selects the row at
 * index pageSize, all in one posted step.
 */
package com.alvobex.Activity.ChatActivity;

import android.database.Cursor;

public final class ChatCursorUpdater implements Runnable {
	private ChatRoomBasedActivity activity;
	private Cursor cursor;
	
	ChatCursorUpdater(ChatRoomBasedActivity activity, Cursor cursor) {
		this.activity = activity;
		this.cursor = cursor;
	}

	@Override
	public final void run() {
		activity.chatAdapter.changeCursor(cursor);
		activity.refreshableView.stopRefresh();
		activity.messageList.setSelection(ChatRoomBasedActivity.pageSize);
	}
}
