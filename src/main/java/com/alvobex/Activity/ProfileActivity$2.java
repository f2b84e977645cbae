package com.alvobex.Activity;

import android.view.View;

final class ProfileActivity$2 implements View.OnClickListener {
	private ProfileActivity activity;

	ProfileActivity$2(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * Every tap on the introduction field erases all of its text.
	 */
	public final void onClick(View view) {
		activity.commentEdit.setText("");
	}
}
