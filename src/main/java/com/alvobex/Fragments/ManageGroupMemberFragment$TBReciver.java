package com.alvobex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alvobex.people.UserListAdapter;
import com.alvobex.database.ChatRoomDao;
import com.alvobex.model.UserList;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

public class ManageGroupMemberFragment$TBReciver extends BroadcastReceiver {
	private ManageGroupMemberFragment activity;
	private String logTag = "";

	public ManageGroupMemberFragment$TBReciver(final ManageGroupMemberFragment reciver) {
		activity = reciver;
	}

	@Override
	public void onReceive(final Context context, final Intent intent) {

		final String action = intent.getAction();
		Logger2.debug(logTag, "network callback: " + action);
		final int callNetworkType = Integer.parseInt(action);
		final ApiResponse responseResult = (ApiResponse) intent
				.getSerializableExtra("TBNetConnectionResult");
		if (responseResult.itemId != null && activity.adapter != null) {
			activity.adapter.setKeyword(responseResult.itemId);
		}

		if (responseResult.networkStatus != 200) {
			Toast.makeText(activity.activity, responseResult.errorMessage, 1)
					.show();
		} else
			switch (callNetworkType) {
			case 65:
				if (responseResult instanceof UserList) {
					final UserList userListData = (UserList) responseResult;
					activity.adapter = new UserListAdapter(activity.activity,
							userListData.users, activity.groupInfo.id, 0);
					activity.adapter
							.setTotalCount(activity.groupInfo.memberNum);
					activity.listView.setAdapter(activity.adapter);
					activity.progressBar.setVisibility(View.GONE);
					activity.noUserView.setVisibility(userListData.users.size() == 0
							? View.VISIBLE : View.GONE);

				}

				break;
			case 70:
			case 71:
			case 75:
			case 84:
				Toast.makeText(activity.activity, responseResult.errorMessage,
						1).show();
				AsyncApi.loadAllItems(activity.groupInfo.id, "65");
				break;
			case 72:
				Toast.makeText(activity.activity, responseResult.errorMessage,
						1).show();
				AsyncApi.loadEntryList(activity.groupInfo.id + "", "73");
				break;
			case 173:
                activity.chatRoom = new GroupRoom(responseResult.getDataObject());
                ChatRoomDao.getInstance2(TBApplication.appContext);
                ChatRoomDao.updateRoom(activity.chatRoom);
				activity.adapter = new UserListAdapter(activity.activity,
						 activity.chatRoom);
				activity.listView.setAdapter(activity.adapter);

				break; 
			case 178:
				activity.progressBar.setVisibility(View.GONE);
				break;

              case 240:
              case 241:
              case 242:
                activity.chatRoom.joinRoom();
                break;

			}
	}

	
}
