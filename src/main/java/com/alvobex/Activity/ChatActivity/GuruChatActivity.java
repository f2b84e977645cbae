/*
 * Chat screen for one guru conversation, chosen by the "TBPush_chat_guru" intent extra; without
 * that extra it finishes. onCreate finds or creates the local room and keeps sending disabled.
 * onResume requests the guru session under action 246, and the 246 result fills in asker and guru,
 * saves the room, builds the ChatAdapter and enables sending. Action 170 reloads the newest page
 * for a matching channel. Load-more first tries a larger page from the database and falls back to
 * the server, starting from the adapter's first message id.
 */
package com.alvobex.Activity.ChatActivity;

import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;

import com.alvobex.Activity.TBBaseActivity.TBReceiver;
import com.alvobex.View.OnLoadMoreListener;
import com.alvobex.adapter.ChatAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;
import com.alvobex.chatroom.GuruChatRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

public class GuruChatActivity extends ChatRoomBasedActivity {

	/**
	 * Room whose adapter and handlers are used here; the 246 handler also assigns it to the base
	 * class chatRoom, so the two refer to one object.
	 */
	public GuruChatRoom chatRoom2 = null;
	private String guruId = null;
	ChatAdapter messageAdapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		setTitle(this.getString(R.string.action_navi_ask_guru));
		if (intent.hasExtra("TBPush_chat_guru")) {
			guruId = intent.getStringExtra("TBPush_chat_guru");
			chatRoom2 = ChatRoomDao.getInstance(this).findOrCreateSpecialRoom(guruId, "");
		} else {
			// finish() does not stop onCreate, so the listener below is still installed with
			// guruId left null.
			finish();
		}
		
		// Re-enabled only in the 246 handler, once the session has arrived and the adapter exists.
		sendButton.setEnabled(false);

		refreshableView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				if (messageAdapter != null) {
					int num = messageAdapter.getCount();
					// Asks for one page more than is shown: with 20 rows shown, it requests 20 +
					// pageSize rows.
					Cursor c = ChatRoomDao.getInstance(getApplicationContext()).getMessagesPage(chatRoom2, num + ChatRoomBasedActivity.pageSize);
					if (c != null) {
						Logger2.debug(className, "get more msg from db, wish: " + (num+ ChatRoomBasedActivity.pageSize) + ", in fact: " + c.getCount());
						// More rows than are shown means the database holds older messages, so the
						// bigger cursor is shown and no server call is made. Otherwise the cursor
						// is closed here, because nothing else takes ownership of it.
						if (c.getCount() > num) {
							showMessages(c);
							return;
						} else {
							c.close();
						}
					}
				}
				// Before the 246 result there is no adapter, and so no first message id to page
				// from, so the refresh indicator is simply stopped.
				if (messageAdapter == null) {
					refreshableView.stopRefresh();
					return;
				}
				Logger2.debug(className, "get more msg from server.");
				String firstMsgId = messageAdapter.getFirstMsgId();
				chatRoom2.loadRoomInfo(firstMsgId);
			}
		});
		
	}

	@Override
	public void onResume() {
		super.onResume();
		// The session request and the global current-chat id are set only when ensureLoggedIn
		// returns true for this extra and guru id.
		if (ensureLoggedIn("TBPush_chat_guru", guruId)) {
			ChatApi.loadGuruSession(guruId, "246");
			TBApplication.currentGuruChatId = guruId;
			chatRoom2 = (GuruChatRoom) chatRoom;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		TBApplication.currentGuruChatId = null;
		// Clears the unread count on pause, and clears the current chat id so the app no longer
		// treats this guru chat as open.
		ChatApi.clearPrivateUnreadNumber(guruId, "");
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_settings:
			break;
		case android.R.id.home:
			finish();
			break;
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	protected final void handleResult(int action, ApiResponse response) {
		switch (action) {

		case 170:
			IMMessage message = (IMMessage) response;
			// A 170 result that arrives before 246 is dropped; the newest page is loaded when 246
			// builds the adapter.
			if (chatRoom2 == null || messageAdapter == null) {
				return;  // The room is not ready until the session result arrives.
			}
			// An empty channelId lets every message through.
			if (!TextUtils.isEmpty(chatRoom2.channelId) && !message.channelId.equals(chatRoom2.channelId)) {
				return;  // Message is not for this chat room.
			}
			
			refreshableView.stopRefresh();
			
			// reload cursor before adjust the position of the listView
			int requestCount = ChatRoomDao.pageSize;
			// Only the newest pageSize rows are loaded, so older pages that were shown before are
			// dropped from the list.
			messageAdapter.changeCursor(ChatRoomDao.getInstance(getApplicationContext()).getMessagesPage(chatRoom2, requestCount));
			
			// scroll to position
			if (message != null) {
				if (0 > chatRoom2.lastMsgId) {
					chatRoom2.lastMsgId = 0l;
					messageList.setSelection(messageAdapter.getCount());
				} else {
					if (2 != message.status) {
						messageList.setSelection(messageAdapter.getCount());
					} else {
						messageList.setSelection(ChatRoomDao.pageSize - 1);
					}
				}
			}
			break;

		case 246:
			// The response only supplies asker and guru. The room itself is kept, or found or
			// created if the 170 path or onCreate left it null, so its local row id is preserved
			// when updateRoom saves it.
			GuruChatRoom room = new GuruChatRoom(response.getDataObject());
			if (chatRoom2 == null) {
				chatRoom2 = ChatRoomDao.getInstance(this).findOrCreateSpecialRoom(guruId, "");
			}
			chatRoom2.asker = room.asker;
			chatRoom2.guru = room.guru;
			chatRoom2.title = room.guru.fullName;
			ChatRoomDao.getInstance(this).updateRoom(chatRoom2);
			chatRoom2.enter();
			int messageCount = ChatRoomDao.getInstance(this).countMessages(chatRoom2);
			if (messageAdapter != null) {
				// Clearing the old adapter's cursor before replacing the adapter lets the earlier
				// cursor be released when 246 arrives a second time.
				messageAdapter.changeCursor(null);
			}
			// Message count is read before the adapter is built and handed to it together with the
			// recent-messages cursor; the list is then scrolled to its end.
			messageAdapter = new ChatAdapter(this, ChatRoomDao.getInstance(this).getRecentMessages(chatRoom2), chatRoom2, messageCount);
			messageList.setAdapter(messageAdapter);
			messageList.setSelection(messageAdapter.getCount());
			chatRoom = chatRoom2;
			
			// A guru user sees the asker's name as the title, and anyone else sees the guru's
			// name.
			if (TBApplication.getCurrentUser().isGuru){
				setTitle(chatRoom2.asker.fullName);
			} else {
				setTitle(chatRoom2.guru.fullName);
			}
			
			sendButton.setEnabled(true);
			break;

		case 176:
			refreshableView.stopRefresh();
			break;
		}
	}

	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("170");
		filter.addAction("172");
		filter.addAction("171");
		filter.addAction("175");
		filter.addAction("243");
		filter.addAction("161");
		filter.addAction("193");
		filter.addAction("246");
		filter.addAction("176");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected final void showMessages(Cursor cursor) {
		// A zero-delay post runs the swap later on the handler's thread instead of inside the
		// load-more callback.
		handler.postDelayed(new GuruCursorUpdater(this, cursor), 0);
	}

}
