package com.alvobex.Activity;

import android.view.View;

import com.soundcloud.android.crop.Crop;

/**
 * Opens the crop library's image picker. The result arrives in ProfileActivity.onActivityResult as
 * REQUEST_PICK.
 */
final class ProfileActivity$1 implements View.OnClickListener {
	private ProfileActivity activity;

	ProfileActivity$1(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	public final void onClick(View view) {
		Crop.pickImage(activity);
	}
}
