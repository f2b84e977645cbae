package com.alvobex.Activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class ProfileActivity$3$1 implements DatePickerDialog.OnDateSetListener {
	private ProfileActivity$3 owner;

	ProfileActivity$3$1(ProfileActivity$3 profileactivity) {
		owner = profileactivity;
	}

	/**
	 * DatePicker months are zero-based, hence j + 1. Parts are not zero-padded: 1990, 0, 5 gives
	 * "1990-1-5".
	 */
	public final void onDateSet(DatePicker datepicker, int i, int j, int k) {
		owner.activity.profile.birthday = i + "-" + (j + 1) + "-" + k;
		owner.activity.birthdayView.setText(owner.activity.profile.birthday);
	}
}
