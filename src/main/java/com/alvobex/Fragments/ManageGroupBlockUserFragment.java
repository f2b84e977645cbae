/*
 * Shows a user list for one circle in a pager page, loading it through AsyncApi and filling it
 * from broadcast replies. setGroupInfo must supply the circle first. After that, each visibility
 * change requests the list under action "74". The receiver registered in onAttach for "74", "72"
 * and "71" turns each reply into a toast, a reload, or a new UserListAdapter.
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

import com.alvobex.people.UserListAdapter;
import com.alvobex.model.Circle;
import com.alvobex.model.UserList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.Logger2;

public final class ManageGroupBlockUserFragment extends Fragment {
	private TBReceiver receiver = null;
	Activity activity = null;
	ListView listView;
	ProgressBar progressBar;
	ImageView noUserView;
	UserListAdapter adapter;
	Circle groupInfo;

	public final void setGroupInfo(final Circle circle) {
		groupInfo = circle;
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
	@Override
	public final void setUserVisibleHint(final boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// The request is sent on both show and hide, since isVisibleToUser is not checked. Nothing
		// is sent until setGroupInfo has run.
		if (groupInfo != null) {
			AsyncApi.loadProfile(groupInfo.id + "", "74");
		}
	}

	@Override
	public final void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = activity;

		// The receiver keeps a reference to this fragment and is registered on the host activity.
		// It stays active from attach until onDestroy unregisters it.
		receiver = new TBReceiver(this);
		final IntentFilter filter = new IntentFilter();
		filter.addAction("74");
		filter.addAction("72");
		filter.addAction("71");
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

	/**
	 * Being static, it reaches the fragment only through the reference passed in, reading its
	 * views and adapter fields directly.
	 */
	public static class TBReceiver extends BroadcastReceiver {
		private ManageGroupBlockUserFragment activity;
		private String logTag = "";

		public TBReceiver(final ManageGroupBlockUserFragment reciver) {
			activity = reciver;
		}

		@Override
		public void onReceive(final Context context, final Intent intent) {

			final String action = intent.getAction();
			Logger2.debug(logTag, "network callback: " + action);
			// The action string is used as a numeric request code; a non-numeric action throws
			// NumberFormatException here.
			final int callNetworkType = Integer.parseInt(action);
			final ApiResponse responseResult = (ApiResponse) intent
					.getSerializableExtra("TBNetConnectionResult");
			// This runs for every reply, failed ones included, before the status check. It is
			// skipped while no list has been loaded.
			if (responseResult.itemId != null && activity.adapter != null) {
				activity.adapter.setKeyword(responseResult.itemId);
			}

			// Any status other than 200 only shows the error message; the switch runs only on
			// success.
			if (responseResult.networkStatus != 200) {
				Toast.makeText(activity.activity, responseResult.errorMessage, Toast.LENGTH_LONG).show();
			} else
				switch (callNetworkType) {
				case 71:
					Toast.makeText(activity.activity, responseResult.errorMessage, Toast.LENGTH_LONG).show();

					// Reloading with "74" brings the reply back into the case below, which redraws
					// the list.
					AsyncApi.loadProfile(activity.groupInfo.id + "", "74");
					break;
				case 74:
					if (responseResult instanceof UserList) {
						final UserList userListData = (UserList) responseResult;

						// Each successful load replaces the adapter, built with the circle id and
						// 12 as its last argument. This assumes onCreateView has already set the
						// list, spinner and empty image.
						activity.adapter = new UserListAdapter(activity.activity,
								userListData.users, activity.groupInfo.id, 12);

						activity.listView.setAdapter(activity.adapter);
						activity.progressBar.setVisibility(View.GONE);
						// An empty user list shows the no-user image; one or more users hide it.
						activity.noUserView.setVisibility(userListData.users.size() == 0
								? View.VISIBLE : View.GONE);
					}
					break;
				}
		}

		
	}
}
