package com.alvobex.Activity;

import android.widget.CompoundButton;

final class ProfileActivity$6 implements CompoundButton.OnCheckedChangeListener {
	private ProfileActivity activity;

	ProfileActivity$6(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * Mirrors the switch into profile.autoAcceptCircleInvitation. It reaches the server only when the save
	 * action runs.
	 */
	public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag) {
		if (flag)
			activity.profile.autoAcceptCircleInvitation = true;
		else
			activity.profile.autoAcceptCircleInvitation = false;
	}
}
