/*
 * Shows the members of either a circle or a chat room. The choice follows whichever of
 * setGroupInfo or setChatRoom ran last, since each sets mode. Becoming visible starts the load:
 * circle mode requests all items under "65", while chat room mode has the room join. The receiver
 * registered in onAttach turns replies into list rebuilds, toasts and follow-up requests. A "173"
 * reply rebuilds the list from a GroupRoom and also saves it through ChatRoomDao.
 */
package com.alvobex.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvobex.database.ChatRoomDao;
import com.alvobex.people.UserListAdapter;
import com.alvobex.model.Circle;
import com.alvobex.model.UserList;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

public final class ManageGroupMemberFragment extends Fragment {
	private TBReciver receiver = null;
	Activity activity = null;
	ListView listView;
	ProgressBar progressBar;
	ImageView noUserView;
	UserListAdapter adapter;
	Circle groupInfo;
	// 0: circle members, 1: chat room members
	private int mode;
	GroupRoom chatRoom;
	public final void setGroupInfo(final Circle circle) {
		groupInfo = circle;
		mode = 0;
	}

	public final void setChatRoom(final GroupRoom cr) {
		chatRoom = cr;
		mode = 1;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	public final void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// One setter must have run before the page is shown, because the branch dereferences
		// groupInfo or chatRoom without a null check. Hiding the page sets adapter to null, so the
		// receiver skips keyword updates until the next list arrives.
		if (isVisibleToUser) {
			if (mode == 0)
				AsyncApi.loadAllItems(groupInfo.id, "65");
			else
				chatRoom.joinRoom();
		} else
			adapter = null;
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		// A single receiver on the host activity covers every action this page handles; onDestroy
		// unregisters it.
		receiver = new TBReciver(this);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("65");
		filter.addAction("70");
		filter.addAction("71");
		filter.addAction("84");
		filter.addAction("73");
		filter.addAction("72");
		filter.addAction("75");
		filter.addAction("240");
		filter.addAction("241");
		filter.addAction("242");
		filter.addAction("178");
		filter.addAction("173");
		
		this.activity.registerReceiver(receiver, filter);
	}

	@Override
	public final void onDestroy() {

		if (receiver != null)
			activity.unregisterReceiver(receiver);
		super.onDestroy();
	}

	@Override
	public final View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		final View contentView = inflater.inflate(
				R.layout.fragment_manage_circle, container, false);
		listView = (ListView) contentView.findViewById(R.id.lv_user);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pb_loading);
		noUserView = (ImageView) contentView.findViewById(R.id.iv_no_user);
		return contentView;
	}

	public static class TBReciver extends BroadcastReceiver {
		private ManageGroupMemberFragment activity;
		private String logTag = "";

		public TBReciver(final ManageGroupMemberFragment reciver) {
			activity = reciver;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			Logger2.debug(logTag, "network callback: " + action);
			final int callNetworkType = Integer.parseInt(action);
			final ApiResponse responseResult = (ApiResponse) intent
					.getSerializableExtra("TBNetConnectionResult");
			// This runs for every action, before the status check, but only while an adapter
			// exists.
			if (responseResult.itemId != null && activity.adapter != null) {
				activity.adapter.setKeyword(responseResult.itemId);
			}

			if (responseResult.networkStatus != 200) {
				Toast.makeText(activity.activity, responseResult.errorMessage, Toast.LENGTH_LONG)
						.show();
			} else
				switch (callNetworkType) {
				case 65:
					if (responseResult instanceof UserList) {
						final UserList userListData = (UserList) responseResult;
						// This builds the circle member list with 0 as the adapter's last
						// argument. The total count comes from the circle's memberNum, not from
						// the size of this reply.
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
				// These four actions share one path: show the reply message, then reload with
				// "65", which lands in the case above. A duration of 1 equals Toast.LENGTH_LONG.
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
					// After showing the message, requests the entry list for this circle under
					// action "73".
					AsyncApi.loadEntryList(activity.groupInfo.id + "", "73");
					break;
				case 173:
	                // The room built from the reply's data object replaces chatRoom, is written
	                // through ChatRoomDao, and is then bound with a room-based adapter. The
	                // spinner is left alone here and is hidden by a "178" reply.
	                activity.chatRoom = new GroupRoom(responseResult.getDataObject());
	                ChatRoomDao.getInstance(TBApplication.appContext);
	                ChatRoomDao.updateRoom(activity.chatRoom);
					activity.adapter = new UserListAdapter(activity.activity,
							 activity.chatRoom);
					activity.listView.setAdapter(activity.adapter);

					break; 
				case 178:
					activity.progressBar.setVisibility(View.GONE);
					break;

	              // Each of these replies makes the current chatRoom join again, which requires
	              // chatRoom to be set.
	              case 240:
	              case 241:
	              case 242:
	                activity.chatRoom.joinRoom();
	                break;

				}
		}

		
	}
}
