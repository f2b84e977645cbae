/*
 * One-to-one chat screen built on the shared chat base activity, keyed by the room's channelId.
 * onResume enters the room when ensureLoggedIn passes and requests the peer's profile under action
 * 50 when no friend record exists locally. onPause clears the unread count. Broadcast results are
 * handled in handleResult: incoming or returned messages are appended through the base class,
 * failures show toasts, and refresh results reload the cursor and end refreshing.
 */
package com.alvobex.Activity.ChatActivity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvobex.Activity.TBBaseActivity.TBReceiver;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.database.DataStore;
import com.alvobex.model.IMMessage;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;


public class PersonalChatActivity extends ChatRoomBasedActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Clearing on pause means messages read while the screen was open are not counted as
		// unread afterwards.
		ChatRoomDao.getInstance(this).clearUnread(chatRoom.roomId, 0);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (ensureLoggedIn("TBPush_chat_priveroom", chatRoom.channelId)) {
			chatRoom.enter();
		}
		// The profile lookup runs on every resume, whether or not login succeeded; the 50 result
		// stores the user as a friend.
		UserInfo chatPerson = DataStore.getInstance(getApplicationContext()).getFriend(chatRoom.channelId);
		if (chatPerson == null) {
			UserApi.loadProfile(chatRoom.channelId, "50");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_persion_chat, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int itemId = item.getItemId();
		if (itemId == R.id.action_settings) {
			return true;
		} else if (itemId == android.R.id.home) {
			finish();
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void handleResult(int action, ApiResponse response) {
		switch (action) {
		case 170:
			IMMessage message = (IMMessage) response;
			// An empty channelId lets every message through.
			if (!TextUtils.isEmpty(this.chatRoom.channelId) && !message.channelId.equals(this.chatRoom.channelId)) {
				return;  // Message is not for this chat room.
			}
			refreshableView.stopRefresh();
			// An incoming message is appended with one page as the row count.
			super.appendMessage(message, ChatRoomDao.pageSize);
			break;

		case 171:
			refreshableView.stopRefresh();
			// Action 171 passes the full stored message count instead of one page, so rows already
			// loaded stay in the list.
			int messageCount = ChatRoomDao.getInstance(this).countMessages(this.chatRoom); 
			super.appendMessage((IMMessage) response, messageCount);
			break;

		case 175:
			showToast(response.errorMessage, Toast.LENGTH_LONG);
			break;

		case 161:
			this.dismissLoadingToast();

			// The loading toast is dismissed even on failure; only a status code other than 200
			// adds the failure toast.
			if (response.statusCode != 200) {
				this.showToast(R.string.send_imsg_faild, Toast.LENGTH_SHORT);
			}
			break;

		case 176:
			refreshableView.stopRefresh();
			break;

		case 50:
			// The instanceof check skips responses of other types, so a failed profile load does
			// not throw here.
			if (response instanceof UserInfo) {
				UserInfo user = (UserInfo) response;
				DataStore.updateFriendInfo(user);
			}
			break;
			
		case 177:
			// Reloads as many rows as the adapter already shows, then falls through to the 178
			// path to end refreshing.
			chatAdapter.changeCursor(ChatRoomDao.getInstance(getApplicationContext()).getMessagesPage(chatRoom, chatAdapter.getCount()));
			// falls through
		case 178: 
			refreshing = true;
			setRefreshing(false);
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
		filter.addAction("176");
		filter.addAction("178");
		filter.addAction("177");
		filter.addAction("196");
		filter.addAction("50");
		filter.addAction("161");
		registerReceiver(receiver, filter);
	}
}
