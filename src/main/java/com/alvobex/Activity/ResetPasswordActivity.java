/*
 * Sets a new password using a confirm code that arrives in the launching intent. The done button
 * checks both password fields and then sends the code and password under "48". TBReceiver passes
 * the result to handleResult, and on success LoginActivity is started. A focus listener on the
 * first field shows or hides the password hint.
 */
package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.network.UserApi;
import com.alvobex.util.ApiUrls;
import com.alvobex.util.Logger2;

public class ResetPasswordActivity extends TBBaseActivity{
	private Button doneButton;
	EditText newPasswordEdit;
	EditText confirmPasswordEdit;
    TextView passwordHintView;
    
    /**
     * Read once in onCreate, and the intent extra is removed afterwards.
     */
    String confirmCode;
    /**
     * Written by DoneClickListener on each tap and read by case 48 once the reset is accepted.
     */
    String newPassword;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
		// Show the Up button in the action bar.
		setupToolbar(R.drawable.btn_back);
		this.getSupportActionBar().setTitle(R.string.title_activity_reset_password);
		
		//获取启动当前activity所携带的参数
		Bundle bundle = this.getIntent().getExtras();		
		// Needs the intent to carry extras. A missing key leaves the code null.
		confirmCode = bundle.getString(ApiUrls.RESET_CODE_KEY);
		this.getIntent().removeExtra(ApiUrls.RESET_CODE_KEY);
		Logger2.logDebug("ResetPasswordActivity", "Get reset password confirm code");
		
		doneButton = (Button) findViewById(R.id.btn_done);
		newPasswordEdit = (EditText) findViewById(R.id.et_password);
	    confirmPasswordEdit = (EditText) findViewById(R.id.et_password_again);
	    passwordHintView = (TextView) findViewById(R.id.tv_password_hint);
	    
		// 提交修改密码请求
		doneButton.setOnClickListener(new DoneClickListener(this));
		
		// 监听密码输入框焦点
	    newPasswordEdit.setOnFocusChangeListener(new PasswordFocusListener(this));
		
	}

	@Override
	protected final void handleResult(int function, ApiResponse response) {
		// Only a network status of 200 reaches the switch.
		if (response.networkStatus != 200) {
			showErrorToast(response.networkStatus);
		} else {
			switch (function) {

			// The loading toast is dismissed; a refused reset shows the server's message. Once
			// accepted, LoginActivity opens with CLEAR_TOP, which finishes activities above an
			// existing login screen.
			case 48: { 
				dismissLoadingToast();
				if (response.statusCode != 200) {
					showToast(response.errorMessage, Toast.LENGTH_LONG);
					break;
				}
				android.support.v4.app.c.f(this, newPassword);
				android.support.v4.app.c.a(this, true);
				Intent intent1 = new Intent(this, LoginActivity.class);
				intent1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent1);
			}
				break;
			} // end switch
		} // end else
	}

	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("48");
		registerReceiver(receiver, intentFilter);
	}

	static final class DoneClickListener implements View.OnClickListener {
		private ResetPasswordActivity activity;

		DoneClickListener(ResetPasswordActivity resetpasswordactivity) {
			activity = resetpasswordactivity;
		}

		/**
		 * The checks run in order: empty new password, empty confirmation (both show the same
		 * message), a mismatch, then the final condition. For example, "abc" and "abd" show the
		 * mismatch toast. If the final condition fails, nothing is sent and no toast is shown
		 * here.
		 */
		public final void onClick(View view) {
			activity.newPassword = activity.newPasswordEdit.getText().toString();
			String s = activity.confirmPasswordEdit.getText().toString();
			if (TextUtils.isEmpty(activity.newPassword))
				activity.showToast(R.string.password, Toast.LENGTH_LONG);
			else if (TextUtils.isEmpty(s))
				activity.showToast(R.string.password, Toast.LENGTH_LONG);
			else if (!activity.newPassword.equals(s))
				activity.showToast(R.string.pwd_not_match, Toast.LENGTH_LONG);
			else if (android.support.v4.app.c.a(activity.newPassword)) {
				UserApi.resetPassword(activity.confirmCode, activity.newPassword, "48");
				// Case 48 dismisses this toast when the result arrives.
				activity.showLoadingToast(R.string.loading);
			}
		}
	}

	static final class PasswordFocusListener implements View.OnFocusChangeListener {
		private ResetPasswordActivity activity;

		PasswordFocusListener(ResetPasswordActivity resetpasswordactivity) {
			activity = resetpasswordactivity;
		}

		/**
		 * After losing focus, the hint stays visible unless the condition holds for the entered text.
		 */
		public final void onFocusChange(View view, boolean flag) {
			// Gaining focus always shows the hint.
			if (flag)
				activity.passwordHintView.setVisibility(View.VISIBLE);
			else if (android.support.v4.app.c.a(activity.newPasswordEdit.getText().toString()))
				activity.passwordHintView.setVisibility(View.INVISIBLE);
		}
	}
}
