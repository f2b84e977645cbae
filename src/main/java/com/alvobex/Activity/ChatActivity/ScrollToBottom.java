package com.alvobex.Activity.ChatActivity;

/**
 * Selects the last row of the activity's chat list, doing nothing if there is no adapter; an empty
 * adapter passes -1.
 */
final class ScrollToBottom implements Runnable {
	private ChatRoomBasedActivity activity;
	
	ScrollToBottom(ChatRoomBasedActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		if (activity.chatAdapter != null) {
			activity.messageList.setSelection(activity.chatAdapter.getCount() - 1);
		}
	}
}
