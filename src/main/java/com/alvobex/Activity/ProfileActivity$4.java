package com.alvobex.Activity;

import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.alvobex.alvobex.R;

final class ProfileActivity$4 implements RadioGroup.OnCheckedChangeListener {
	private ProfileActivity activity;

	ProfileActivity$4(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * Gender is taken from the checked button's visible text, compared with the localized strings.
	 * Text matching neither sets "".
	 */
	public final void onCheckedChanged(RadioGroup radiogroup, int i) {
		RadioButton radiobutton = (RadioButton) activity.findViewById(i);
		if (radiobutton.getText().equals(activity.getString(R.string.profile_female)))
			activity.profile.gender = "f";
		else if (radiobutton.getText().equals(activity.getString(R.string.profile_male)))
			activity.profile.gender = "m";
		else
			activity.profile.gender = "";
	}
}
