/*
 * Specializes the chat screen for group rooms. It keeps the room in a static GroupRoom, enters it
 * on resume when ensureLoggedIn succeeds and clears its unread count on pause.
 * registerActionReceiver subscribes to numbered action strings, and handleResult reacts to the
 * same numbers by appending messages, stopping the refresh indicator, showing toasts or finishing
 * the screen. The members menu item opens ManageChatRoomActivity for the current channel.
 */
package com.alvobex.Activity.ChatActivity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.alvobex.Activity.TBBaseActivity.TBReceiver;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.IMMessage;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public class GroupChatActivity extends ChatRoomBasedActivity {
    /**
     * Static and so shared across instances; taken from chatRoom in onCreate and onResume, and
     * rebuilt from the response on action 196.
     */
    private static GroupRoom groupRoom = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        groupRoom = (GroupRoom) this.chatRoom;
    }

    public void onPause() {
        super.onPause();
        ChatRoomDao.getInstance(this);
        // The room's unread count is cleared with 0 each time the screen pauses.
        ChatRoomDao.clearUnread(groupRoom.roomId, 0);
    }

    public void onResume() {
        super.onResume();
        // The room is entered only when ensureLoggedIn returns true for this room's extra key and
        // channel id, after groupRoom is taken again from chatRoom.
        if (this.ensureLoggedIn("TBPush_chat_custroom", groupRoom.channelId)) {
            groupRoom = (GroupRoom) this.chatRoom;
            groupRoom.enter();
        }

    }

    public void onDestroy() {
        super.onDestroy();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.menu_group_chat_activiy, menu);
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                break;
            case R.id.action_settings:
                break;
            // After starting the members screen the item is also passed to the base
            // implementation, whose return value is used.
            case R.id.action_more:
                android.support.v4.app.c.a(this, "chat界面点击", "查看成员");
                Intent intent = new Intent(this, ManageChatRoomActivity.class);
                intent.putExtra("group_room", groupRoom.channelId);
                this.startActivity(intent);
                handled = super.onOptionsItemSelected(item);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }

        return handled;
    }

    /**
     * The nested switches act as one flat dispatch on the action number; 172, 173, 177, 178 and
     * unlisted numbers do nothing.
     */
    protected final void handleResult(int action, ApiResponse response) {
        IMMessage message;
        switch (action) {
            // Messages are cleared at once, and the screen finishes only when the dialog's button
            // is pressed.
            case 193:
                this.dismissProgress();
                groupRoom.clearMessages();
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(this.getString(R.string.chat_room_not_exist));
                builder.setPositiveButton(this.getString(R.string.done_button), new DialogInterface.OnClickListener() {
                    public final void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                builder.create().show();
                break;
            // Only groupRoom is rebuilt; chatRoom keeps its earlier object. refreshing is set true
            // before the spinner is hidden, so a later onCreateOptionsMenu calls
            // setRefreshing(false) and doesn't show it again.
            case 196:
                if (response.getDataObject() != null) {
                    groupRoom = new GroupRoom(response.getDataObject());
                    if (this.chatAdapter != null) {
                        this.chatAdapter.setUsers(groupRoom.getMembers());
                    }

                    this.refreshing = true;
                    this.setRefreshing(false);
                }
                break;
            default:
                switch (action) {
                    // Leaving clears the messages and finishes whether or not the request returned
                    // 200.
                    case 243:
                        this.dismissProgress();
                        if (response.networkStatus == 200) {
                            this.showToast(R.string.leave_chat_room_success, Toast.LENGTH_SHORT);
                        } else {
                            this.showToast(R.string.leave_chat_room_failed, Toast.LENGTH_SHORT);
                        }

                        groupRoom.clearMessages();
                        this.finish();
                        break;
                    // Disbanding clears and finishes only on 200; on failure the toast is shown
                    // and the screen stays open.
                    case 244:
                        this.dismissProgress();
                        if (response.networkStatus == 200) {
                            this.showToast(R.string.disband_chat_room_success, Toast.LENGTH_SHORT);
                            groupRoom.clearMessages();
                            this.finish();
                        } else {
                            this.showToast(R.string.disband_chat_room_failed, Toast.LENGTH_SHORT);
                        }
                        break;
                    default:
                        switch (action) {
                            // Ends the loading toast shown for a photo upload; only a non-200
                            // status adds a failure toast.
                            case 161:
                                this.dismissLoadingToast();
                                if (response.statusCode != 200) {
                                    this.showToast(R.string.send_imsg_faild, Toast.LENGTH_SHORT);
                                }
                                break;
                            default:
                                switch (action) {
                                    // A message is appended only when it belongs to this channel
                                    // or the room has no channel id, with pageSize as the count;
                                    // 171 passes the room's total message count from the database
                                    // instead.
                                    case 170:
                                        message = (IMMessage) response;
                                        if (TextUtils.isEmpty(groupRoom.channelId) || message.channelId.equals(groupRoom.channelId)) {
                                            this.refreshableView.stopRefresh();
                                            super.appendMessage(message, ChatRoomDao.pageSize);
                                        }
                                        break;
                                    case 171:
                                        this.refreshableView.stopRefresh();
                                        message = (IMMessage) response;
                                        ChatRoomDao.getInstance(this);
                                        int total = ChatRoomDao.countMessages(groupRoom);
                                        super.appendMessage(message, total);
                                        break;
                                    case 172:
                                    case 173:
                                    case 177:
                                    case 178:
                                    default:
                                        break;
                                    case 175:
                                        this.showToast(response.errorMessage, Toast.LENGTH_LONG);
                                        break;
                                    case 176:
                                        this.refreshableView.stopRefresh();
                                }
                        }
                }
        }
    }

    /**
     * Every action string registered here matches a case in handleResult; the receiver is kept in
     * the inherited field.
     */
    protected final void registerActionReceiver() {
        this.receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("170");
        filter.addAction("172");
        filter.addAction("171");
        filter.addAction("175");
        filter.addAction("178");
        filter.addAction("177");
        filter.addAction("243");
        filter.addAction("244");
        filter.addAction("176");
        filter.addAction("161");
        filter.addAction("193");
        filter.addAction("173");
        filter.addAction("196");
        this.registerReceiver(receiver, filter);
    }
}
