/*
 * Holds the views of one circle list row, each looked up once when the holder is built from the
 * row's root view. The group name and count are searched for inside the divider layout, so the
 * constructor throws NullPointerException if the row has no circle_divider.
 */
package com.alvobex.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alvobex.alvobex.R;

final class CircleViewHolder {
	View rootView;
	ImageView icon;
	Button unreadButton;
	ImageView muteIcon;
	TextView nameText;
	FrameLayout memberLayout;
	TextView memberNum;
	ImageView blockIcon;
	ImageView acceptIcon;
	LinearLayout divider;
	TextView groupName;
	TextView groupNum;
	ProgressBar loadingBar;
	
	public CircleViewHolder(View view) {
		rootView = view;
		icon = (ImageView) rootView.findViewById(R.id.iv_circle_icon);
		unreadButton = (Button) rootView.findViewById(R.id.btn_unread);
		muteIcon = (ImageView) rootView.findViewById(R.id.iv_mute);
		nameText = (TextView) rootView.findViewById(R.id.tv_circlename);
		memberLayout = (FrameLayout) rootView.findViewById(R.id.fl_circle_member);
		memberNum = (TextView) rootView.findViewById(R.id.tv_member_num);
		blockIcon = (ImageView) rootView.findViewById(R.id.iv_block);
		acceptIcon = (ImageView) rootView.findViewById(R.id.iv_accept);
		divider = (LinearLayout) rootView.findViewById(R.id.circle_divider);
		// Searching within the divider returns the copies under it, even if other views in the row
		// use the same ids.
		groupName = (TextView) divider.findViewById(R.id.tv_group_name);
		groupNum = (TextView) divider.findViewById(R.id.tv_group_num);
		loadingBar = (ProgressBar) rootView.findViewById(R.id.pb_loading);
	}
}
