/*
 * Screen for managing a group chat room given by the "group_room" extra: a member grid, renaming,
 * the icon, inviting, removing members, and closing or leaving the room. onResume calls joinRoom,
 * and the 196 result rebuilds the room from server data while keeping its local row id, then
 * refreshes the grid and titles. Changes such as a rename (178), a new icon (161) or a disband or
 * leave (244 or 243) come back as broadcast actions that handleResult dispatches. A response whose
 * network status is not 200 shows its error and goes no further.
 */
package com.alvobex.Activity.ChatActivity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.alvobex.Activity.InviteFriendActivity;
import com.alvobex.Activity.TBBaseActivity;
import com.alvobex.Activity.TBBaseActivity.TBReceiver;
import com.alvobex.View.CircleImageView;
import com.alvobex.adapter.GroupMemberAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.Photo;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.FileStore;

import java.io.File;
import java.io.IOException;

public class ManageChatRoomActivity extends TBBaseActivity {

	private CircleImageView avatarView;
	/**
	 * Replaced on each 196 result, so listeners created earlier read the current room through this
	 * field.
	 */
	GroupRoom chatRoom;
	private GridView memberGrid;
	private GroupMemberAdapter memberAdapter;
	private ProgressBar loadingBar;
	/**
	 * Holds the rename dialog so the 178 handler can dismiss it once the rename is confirmed.
	 */
	Dialog dialog;
	private TextView nameView;
	/**
	 * Toggled by removeMember and passed to the adapter; it starts false, so the first tap shows
	 * the kick controls.
	 */
	private boolean removeMode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manage_chatroom);
		setupToolbar(R.drawable.btn_back);
		Intent intent = getIntent();
		String roomId = intent.getStringExtra("group_room");
		chatRoom = ChatRoomDao.getInstance(this).findOrCreateGroupRoom(roomId, "");
		this.getSupportActionBar().setTitle(String.format(getString(R.string.title_member_in_circle), chatRoom.title));
		memberGrid = (GridView) findViewById(R.id.gridView);
		loadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		nameView = (TextView) findViewById(R.id.name);

		nameView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final Dialog dialog = new Dialog(ManageChatRoomActivity.this);
				dialog.setContentView(R.layout.dialog_enter_simple_string);
				dialog.setTitle(R.string.chatroom_name);

				Button doneButton = (Button) dialog.findViewById(R.id.btn_done);

				Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
				final EditText textField = (EditText) dialog.findViewById(R.id.et_string);
				textField.setHint(chatRoom.title);
				final View loadingProgress = dialog.findViewById(R.id.pb_loading);
				doneButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The dialog stays open after Done; it is closed by the 178 result, which
						// also calls joinRoom to reload the room.
						ChatApi.updateRoom(chatRoom.roomId, textField.getText().toString(), null, "");
					}
				});

				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				ManageChatRoomActivity.this.dialog = dialog;
			}
		});

		Button disband = (Button) findViewById(R.id.btn_disband);
		Button kick = (Button) findViewById(R.id.btn_kick);
		// Admins get a close-room button and the kick button; other members get a leave button and
		// no kick button.
		if (chatRoom.isAdmin) {
			disband.setText(this.getResources().getString(R.string.chat_room_close));
			kick.setVisibility(View.VISIBLE);
		} else {
			disband.setText(this.getResources().getString(R.string.chat_room_quit));
			kick.setVisibility(View.GONE);
		}

		avatarView = (CircleImageView) findViewById(R.id.avatar);
		String url = ApiUrls.IMAGE_BASE_URL + chatRoom.iconPath;
		Picasso.with(this).load(url).placeholder(R.drawable.ic_room_default).into(avatarView);
		avatarView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Only admins start the pick-then-crop flow; taps by other members do nothing.
				if (chatRoom.isAdmin) {
					Crop.pickImage(ManageChatRoomActivity.this);
				}
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		chatRoom.joinRoom();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == Crop.REQUEST_PICK && resultCode == RESULT_OK) {
			// Cropped output always goes to the same "cropped" cache file, so each new crop
			// overwrites the last one.
			Uri destination = Uri.fromFile(new File(getCacheDir(), "cropped"));
			Crop.of(data.getData(), destination).asSquare().start(this);
		} else if (requestCode == Crop.REQUEST_CROP) {
			if (resultCode == RESULT_OK) {
				Bitmap bitmap;
				try {
					bitmap = MediaStore.Images.Media.getBitmap(this.getContentResolver(), Crop.getOutput(data));
					// Scaled to 80 dp square: at density 2.0 that is 160 by 160 pixels.
					bitmap = Bitmap.createScaledBitmap(bitmap, (int) (TBApplication.displayDensity * 80.0),
							(int) (TBApplication.displayDensity * 80.0), true);
					// Upload results come back as action 161, which sets the thumbnail as the room
					// icon. If getBitmap throws, nothing is uploaded and no loading indicator is
					// shown.
					ApiClient.uploadPhoto(FileStore.compress(bitmap), 0L, "161", false);
					showLoading();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else if (resultCode == Crop.RESULT_ERROR) {
				Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected final void handleResult(int action, ApiResponse response) {
		if (response.networkStatus != 200) {
			Toast.makeText(this, response.errorMessage, Toast.LENGTH_LONG).show();
			return;
		}
		switch (action) {
		// After a successful upload, the photo thumbnail is sent as the room icon, with null for
		// the name, and is shown locally at once.
		case 161:
			dismissLoadingToast();
			showToast(R.string.status_success, Toast.LENGTH_SHORT);
			Photo photo = (Photo) response;
			ChatApi.updateRoom(chatRoom.roomId, null, photo.thumbnail, "");
			String url = ApiUrls.IMAGE_BASE_URL + photo.thumbnail;
			Picasso.with(this).load(url).placeholder(R.drawable.ic_room_default).into(avatarView);
			break;
		case 243:
		case 244:
			finish();
			break;
		case 196:
			// A GroupRoom built from the response has no local row id, so the old roomId is copied
			// across before updateRoom writes it.
			long rowId = chatRoom.roomId;
			chatRoom = new GroupRoom(response.getDataObject());
			chatRoom.roomId = rowId;
			ChatRoomDao.getInstance(TBApplication.appContext).updateRoom(chatRoom);
			memberAdapter = new GroupMemberAdapter(this, chatRoom);
			memberGrid.setAdapter(memberAdapter);
			loadingBar.setVisibility(View.GONE);
			nameView.setText(chatRoom.title);
			this.getSupportActionBar().setTitle(String.format(getString(R.string.title_member_in_circle), chatRoom.title));
			break;
		// These actions trigger a fresh joinRoom, which leads to a new member list.
		case 173:
		case 242:
			chatRoom.joinRoom();
			break;
		case 178:
			// The room is reloaded only while the rename dialog is showing; with no open dialog,
			// 178 does nothing here.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				chatRoom.joinRoom();
			}
			break;
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		// Home still falls through to the superclass after finish(), and its result is returned.
		return super.onOptionsItemSelected(item);

	}

	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("173");
		filter.addAction("196");
		filter.addAction("242");
		filter.addAction("161");
		filter.addAction("244");
		filter.addAction("243");
		filter.addAction("178");
		registerReceiver(receiver, filter);
	}

	public void removeMember(View v) {
		if (chatRoom.isAdmin) {
			// Kick mode can be toggled only by admins, and only once a 196 result has created the
			// adapter.
			memberAdapter.setShowKick(!removeMode);
			removeMode = !removeMode;
		}
	}

	public void inviteFriend(View v) {
		Intent intent = new Intent(this, InviteFriendActivity.class);
		intent.putExtra("invite_type", 1);
		// The invite screen is given the room's channelId, not its roomId.
		intent.putExtra("group_room", chatRoom.channelId);
		startActivity(intent);
	}

	public void disbandRoom(View v) {
		// The flag only picks the warning text; the click handler checks isAdmin again when Done
		// is pressed.
		boolean isCancel = chatRoom.isAdmin;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle(isCancel ? R.string.chat_room_close_warning : R.string.chat_room_quit_warning);
		builder.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showProgress(R.string.loading);
				if (chatRoom.isAdmin) {
					android.support.v4.app.c.a(ManageChatRoomActivity.this, "chat界面点击", "解散聊天室");
					// Disband results arrive as action 244 and leave results as 243; both make
					// handleResult finish this screen.
					ChatApi.disbandRoom(chatRoom.roomId, "244");
				} else {
					android.support.v4.app.c.a(ManageChatRoomActivity.this, "chat界面点击", "解散聊天室");
					ChatApi.leaveRoom(chatRoom.roomId, "243");
				}
			}
		});
		builder.setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
