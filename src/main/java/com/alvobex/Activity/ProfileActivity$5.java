package com.alvobex.Activity;

import android.widget.CompoundButton;

final class ProfileActivity$5 implements CompoundButton.OnCheckedChangeListener {
	private ProfileActivity activity;

	ProfileActivity$5(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * Mirrors the switch into profile.autoAcceptFriendInvitation. It reaches the server only when the save
	 * action runs.
	 */
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		if (flag)
			activity.profile.autoAcceptFriendInvitation = true;
		else
			activity.profile.autoAcceptFriendInvitation = false;
	}
}
