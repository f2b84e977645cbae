/*
 * Supplies the pages of the group member screen's view pager. Each page fragment is created on
 * first request and cached on the owning activity, so later calls reuse it. The activity's
 * memberType sets the page count: 0 gives two pages, 1 gives one, and any other value gives none.
 * memberType also picks the first page's title and whether a new fragment gets the activity's
 * circle or its group. Because every value is read from the activity, those fields must be set
 * before the pager asks for pages.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.ManageGroupBlockUserFragment;
import com.alvobex.Fragments.ManageGroupMemberFragment;
import com.alvobex.alvobex.R;

import java.util.Locale;

public final class GroupMemberPagerAdapter extends FragmentPagerAdapter {

	private ManageGroupMemberActivity activity;

	public GroupMemberPagerAdapter(final ManageGroupMemberActivity memberActivity) {
		super(memberActivity.getSupportFragmentManager());
		activity = memberActivity;
	}

	@Override
	public Fragment getItem(final int index) {

		Fragment f = null;
		switch (index) {
		case 0:
			// The null check makes the activity the owner of the instance, so the same fragment
			// survives repeated getItem calls while the activity lives.
			if (activity.memberFragment == null) {
				activity.memberFragment = new ManageGroupMemberFragment();
				// memberType 0: circle, 1: chat room
				if (activity.memberType == 0) {

					activity.memberFragment.setGroupInfo(activity.circle);
				} else {
					activity.memberFragment.setChatRoom(activity.group);
				}
			}
			f = activity.memberFragment;
			break;
		case 1:
			if (activity.blockUserFragment == null) {
				activity.blockUserFragment = new ManageGroupBlockUserFragment();
				if (activity.memberType == 0) {
					activity.blockUserFragment.setGroupInfo(activity.circle);
				} else {
					activity.memberFragment.setChatRoom(activity.group);
				}
			}
			f = activity.blockUserFragment;
			break;
		default:
			break;
		}

		return f;
	}

	@Override
	public int getCount() {

		int res = 0;
		// A memberType of 1 shows only the first page, so position 1 is never reached for a chat
		// room.
		if (activity.memberType == 0)
			res = 2;
		else if (activity.memberType == 1)
			res = 1;
		return res;

	}

	@Override
	public CharSequence getPageTitle(final int position) {
		Locale.getDefault();
		String t = null;
		switch (position) {
		case 0:
			if (activity.memberType == 1)
				t = activity.getString(R.string.view_chatroom_member);
			else
				t = activity.getString(R.string.circle_member);
			break;
		case 1:
			t = activity.getString(R.string.block_list);
			break;
		default:
			return null;
		}
		return t;
	}

}
