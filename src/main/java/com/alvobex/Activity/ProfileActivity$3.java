package com.alvobex.Activity;

import android.app.DatePickerDialog;
import android.view.View;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

final class ProfileActivity$3 implements View.OnClickListener {
	final ProfileActivity activity;

	ProfileActivity$3(ProfileActivity profileactivity) {
		activity = profileactivity;
	}

	/**
	 * Opens a date picker preset to the shown birthday.
	 */
	public final void onClick(View view) {
		Calendar calendar = Calendar.getInstance();
		DateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
		// SimpleDateFormat also parses unpadded text like "1990-1-5". If parsing fails, the
		// calendar keeps the current date and the dialog opens on today.
		try {
			calendar.setTime(dateformat.parse(activity.birthdayView.getText().toString()));
		} catch (ParseException parseexception) {
			parseexception.printStackTrace();
		}
		(new DatePickerDialog(activity, new ProfileActivity$3$1(this), calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))).show();
	}
}
