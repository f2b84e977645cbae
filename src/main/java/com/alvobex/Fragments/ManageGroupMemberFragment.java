package com.alvobex.Fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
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

import com.alvobex.people.UserListAdapter;
import com.alvobex.model.Circle;
import com.alvobex.chatroom.GroupRoom;
import com.alvobex.network.AsyncApi;
import com.alvobex.alvobex.R;

public final class ManageGroupMemberFragment extends Fragment {
	private ManageGroupMemberFragment$TBReciver receiver = null;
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

		receiver = new ManageGroupMemberFragment$TBReciver(this);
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
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			this.activity.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
		else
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

}
