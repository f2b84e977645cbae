package com.alvobex.Fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import com.alvobex.people.UserListAdapter;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.util.Logger2;

public class ManageGroupRejectFragment$TBReciver extends BroadcastReceiver {
	private ManageGroupRejectFragment activity;
	private String logTag = "";

	public ManageGroupRejectFragment$TBReciver(final ManageGroupRejectFragment reciver) {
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
			Toast.makeText(activity.activity, responseResult.errorMessage, 1).show();
		} else
			switch (callNetworkType) {
			case 81:
				if (responseResult instanceof UserList) {
					final UserList userListData = (UserList) responseResult;

					activity.adapter = new UserListAdapter(activity.activity,
							userListData.users, activity.groupInfo.id, 11);

					activity.listView.setAdapter(activity.adapter);
					activity.progressBar.setVisibility(View.GONE);
					activity.noUserView.setVisibility(userListData.users.size() == 0
							? View.VISIBLE : View.GONE);
				}
				break;
			case 72:
				Toast.makeText(activity.activity, responseResult.errorMessage,
						1).show();

				AsyncApi.loadHistoryList(activity.groupInfo.id + "", "81");
				break;
			}
	}

	
}
