package com.alvobex.Activity;

import android.view.View;

final class ResetPasswordActivity$2 implements View.OnFocusChangeListener {
	private ResetPasswordActivity activity;

	ResetPasswordActivity$2(ResetPasswordActivity resetpasswordactivity) {
		activity = resetpasswordactivity;
	}

	/**
	 * 0 is View.VISIBLE and 4 is View.INVISIBLE. After losing focus, the hint stays visible unless
	 * the condition holds for the entered text.
	 */
	public final void onFocusChange(View view, boolean flag) {
		if (flag)
			activity.passwordHintView.setVisibility(0);
		else if (android.support.v4.app.c.a(activity.newPasswordEdit.getText().toString()))
			activity.passwordHintView.setVisibility(4);
	}
}
