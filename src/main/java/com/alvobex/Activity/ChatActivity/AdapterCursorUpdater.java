/*
 * Reloads a page of messages into the given adapter, then scrolls the activity's message list. It
 * only scrolls when a message is given. A negative lastMsgId on the room is reset to 0 and jumps
 * to the end. Otherwise a message with status 2 lands on row pageSize - 1, and any other status
 * also jumps to the end.
 */
package com.alvobex.Activity.ChatActivity;

import com.alvobex.adapter.ChatMessageAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;

public final class AdapterCursorUpdater implements Runnable {
	private ChatRoomBasedActivity activity;
	private ChatMessageAdapter adapter;
	private IMMessage message;
	private int position;
	
	AdapterCursorUpdater(ChatRoomBasedActivity activity, ChatMessageAdapter adapter, IMMessage message, int position) {
		this.activity = activity;
		this.adapter = adapter;
		this.message = message;
		this.position = position;
	}

	@Override
	public final void run() {
		// The stored position is passed to getMessagesPage as its second argument, so it decides
		// how many rows the new cursor covers.
		adapter.changeCursor(ChatRoomDao.getInstance(activity.getApplicationContext()).getMessagesPage(activity.chatRoom, position));
			
		// scroll to position
		if (message != null) {
			if (0 > activity.chatRoom.lastMsgId) {
				activity.chatRoom.lastMsgId = 0l;
				// The target row comes from the activity's chatAdapter count, not from the adapter
				// this runnable was given.
				activity.messageList.setSelection(activity.chatAdapter.getCount());
			} else {
				if (2 != message.status) {
					activity.messageList.setSelection(activity.chatAdapter.getCount());
				} else {
					activity.messageList.setSelection(ChatRoomDao.pageSize - 1);
				}
			}
		}
		
	}
}
