/*
 * Supplies the two tabs of the invite screen. Each getItem call builds a fresh fragment and hands
 * it the circle stored in ManageInviteActivity's static field, so that field must be set before
 * paging starts.
 */
package com.alvobex.Activity.GroupMemberActivity;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alvobex.Fragments.ManageGroupRejectFragment;
import com.alvobex.Fragments.ManageInviteFragment;
import com.alvobex.alvobex.R;

public final class InvitePagerAdapter extends FragmentPagerAdapter {

	private Context	context;
	public InvitePagerAdapter(final FragmentManager fm, final Context context) {
		super(fm);
		this.context = context;
	}

	@Override
	public Fragment getItem(final int index) {

		Fragment f = null;
		switch (index) {
		case 0:
			// The cast is needed because f is typed as Fragment, and setGroupInfo belongs to the
			// concrete class.
			f = new ManageInviteFragment();
			((ManageInviteFragment) f).setGroupInfo(ManageInviteActivity.circle);

			break;
		case 1:
			f = new ManageGroupRejectFragment();
			((ManageGroupRejectFragment) f).setGroupInfo(ManageInviteActivity.circle);
			break;

		default:
			break;
		}

		return f;
	}

	@Override
	public int getCount() {
		return 2;
	}

	@Override
	public CharSequence getPageTitle(final int position) {
		// Positions other than 0 or 1 fall through and return this empty string, not null.
		String t = "";
		switch (position) {
		case 0:
			t = context.getString(R.string.user_application);
			break;
		case 1:
			t = context.getString(R.string.ignore_application);
			break;

		}
		return t;
	}

}
