package com.alvobex.Activity;

import android.text.TextUtils;
import android.view.View;

import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;

final class ResetPasswordActivity$1 implements View.OnClickListener {
	private ResetPasswordActivity activity;

	ResetPasswordActivity$1(ResetPasswordActivity resetpasswordactivity) {
		activity = resetpasswordactivity;
	}

	/**
	 * Checks run in order and stop at the first failure: empty password, empty confirmation,
	 * mismatch, then the last condition. Both empty cases show the same toast. A failed last
	 * condition shows nothing, and the request is sent only when all checks pass.
	 */
	public final void onClick(View view) {
		activity.newPassword = activity.newPasswordEdit.getText().toString();
		String s = activity.confirmPasswordEdit.getText().toString();
		if (TextUtils.isEmpty(activity.newPassword))
			activity.showToast(R.string.password, 1);
		else if (TextUtils.isEmpty(s))
			activity.showToast(R.string.password, 1);
		else if (!activity.newPassword.equals(s))
			activity.showToast(R.string.pwd_not_match, 1);
		else if (android.support.v4.app.c.a(activity.newPassword)) {
			UserApi.resetPassword(activity.confirmCode, activity.newPassword, "48");
			activity.showLoadingToast(R.string.loading);
		}
	}
}
