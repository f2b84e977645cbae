package com.alvobex.Activity;

import android.view.View;

import com.alvobex.alvobex.R;

final class ProfileActivity$2 implements View.OnClickListener {
	private ProfileActivity activity;

	ProfileActivity$2(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * A tap on the introduction field clears the placeholder text, never an introduction.
	 */
	public final void onClick(View view) {
		if (activity.commentEdit.getText().toString().equals(activity.getString(R.string.introduce)))
			activity.commentEdit.setText("");
	}
}
