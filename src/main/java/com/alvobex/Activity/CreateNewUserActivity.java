/*
 * Runs the sign-up screen, with an email field, a password typed twice and a terms checkbox that
 * enables the create button. When the email field loses focus, a well-formed address is sent to
 * UserApi.fetchResource under tag "27", and the reply in handleResult shows the ok or the fail
 * icon. The create button checks the fields in order, then calls UserApi.registerUser under tag
 * "21". That reply, also routed through handleResult, resets the local session and sends the user
 * on to LoginActivity. The fail icon is the state the two requests share: while it is visible,
 * registration is refused.
 */
package com.alvobex.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.app.trading.TradeKey;
import com.alvobex.oauth.OAuthClient;
import com.alvobex.database.DataStore;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.Logger2;

import java.util.regex.Pattern;

public class CreateNewUserActivity extends TBBaseActivity {
	private static String tag = CreateNewUserActivity.class.getSimpleName();

	EditText emailEdit = null;
	EditText passwordEdit = null;
	EditText rePasswordEdit = null;
	Button createButton = null;

	Pattern emailPattern;

	ProgressBar progressBar;
	/**
	 * These icons hold the result of the last account check, and a visible failIcon is what the
	 * create button reads as an account that already exists.
	 */
	ImageView okIcon, failIcon;
	private CheckBox agreeCheckBox;
	private TextView agreeTermView;
	
	@Override
	protected final void registerActionReceiver() {
		receiver = new TBReceiver(this);
		IntentFilter filter = new IntentFilter();
		// These action strings are the same tags passed to UserApi below and the same ids switched
		// on in handleResult. All three must stay in step.
		filter.addAction("27");
		filter.addAction("21");
		registerReceiver(receiver, filter);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		className = tag;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg);
        setBackIcon(R.drawable.btn_back);
		getSupportActionBar().setTitle(R.string.title_reg_new_user);
		
		agreeCheckBox = (CheckBox) findViewById(R.id.agree);
		agreeTermView = (TextView) findViewById(R.id.agree_term);
		agreeTermView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(CreateNewUserActivity.this, SimpleWebViewActivity.class);
				i.putExtra("url", "http://www.registration.example/mobile/terms");
				startActivity(i);
			}
		});
		// The create button starts disabled, and only this listener enables it, so registration
		// cannot be sent until the terms box is ticked; createButton is assigned further down,
		// before this callback can fire.
		agreeCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton view, boolean isChecked) {
				if (isChecked) {
					createButton.setBackgroundResource(R.drawable.bg_rect_btn);
					createButton.setEnabled(true);
				} else {
					createButton.setBackgroundResource(R.drawable.bg_rect_round_normal);
					createButton.setEnabled(false);
				}
			}
		});
		
		createButton = (Button) findViewById(R.id.btn_create_user);
		createButton.setEnabled(false);
		createButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The checks run in a fixed order and stop at the first failure, each showing one
				// toast: empty email, bad format, account taken, empty password, empty repeat,
				// mismatch, and finally c.a on the password.
				String password = passwordEdit.getText().toString();
				String rePassword = rePasswordEdit.getText().toString();
				if (TextUtils.isEmpty(emailEdit.getText().toString())) {
					showToastRes(R.string.input_email, Toast.LENGTH_LONG);
				} else if (!emailPattern.matcher(emailEdit.getText().toString()).matches()) {
					showToastRes(R.string.account_invalid, Toast.LENGTH_LONG);
				} else if (failIcon.isShown()) {
					showToastRes(R.string.account_has_exist, Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(password)) {
					showToastRes(R.string.password, Toast.LENGTH_LONG);
				} else if (TextUtils.isEmpty(rePassword)) {
					showToastRes(R.string.password, Toast.LENGTH_LONG);
				} else if (!password.equals(rePassword)) {
					showToastRes(R.string.pwd_not_match, Toast.LENGTH_LONG);
				} else if (!android.support.v4.app.c.a(password)) {
					showToastRes(R.string.input_pwd_hint, Toast.LENGTH_LONG);
				} else {
					// The third argument is null, and tag "21" brings the reply back as case 21 in
					// handleResult, where the progress dialog opened next is dismissed.
					UserApi.registerUser(emailEdit.getText().toString(), password, null,
							"21");
					showProgress(R.string.reging_pls_wait);
				}
			}
		});

		emailEdit = (EditText) findViewById(R.id.et_email);
		emailEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View arg0, boolean hasFoucs) {
				// The check runs only when focus leaves a non-empty field, so moving past an empty
				// email sends no request.
				if (!hasFoucs) {
					if (emailEdit.getText().toString().length() == 0) {
						return;
					}
					// Both icons are cleared before the new check, so a result for an earlier
					// address is not shown while this request is pending.
					okIcon.setVisibility(View.INVISIBLE);
					failIcon.setVisibility(View.INVISIBLE);
					String account = emailEdit.getText().toString();
					if (!emailPattern.matcher(emailEdit.getText().toString()).matches()) {
						showToastRes(R.string.account_invalid, Toast.LENGTH_LONG);
						return;
					} else {
						progressBar.setVisibility(View.VISIBLE);
						UserApi.fetchResource(account, "27");
					}
				}
			}
		});
		emailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Both icons are hidden on edit until the next check on focus loss.
				okIcon.setVisibility(View.INVISIBLE);
				failIcon.setVisibility(View.INVISIBLE);
			}
		});
		passwordEdit = (EditText) findViewById(R.id.et_password);
		rePasswordEdit = (EditText) findViewById(R.id.et_re_password);

		progressBar = (ProgressBar) findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.INVISIBLE);

		okIcon = (ImageView) findViewById(R.id.iv_ok);
		okIcon.setVisibility(View.INVISIBLE);
		failIcon = (ImageView) findViewById(R.id.iv_fail);
		failIcon.setVisibility(View.INVISIBLE);

		emailPattern = Pattern.compile("^([a-zA-Z0-9_.-])+@([a-zA-Z0-9_.-])+\\.([a-zA-Z])+([a-zA-Z])+");
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item, including the back icon set in onCreate, closes the screen.
		finish();
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void handleResult(int rid, ApiResponse networkResponse) {
		// Only a transport status of 200 reaches the switch; any other status ends both requests
		// here, closing the dialog and the inline spinner and leaving both icons hidden.
		if (networkResponse.networkStatus == 200) {
		} else {
			showErrorToast(networkResponse.networkStatus);
			dismissProgress();
			progressBar.setVisibility(View.GONE);
			return;
		}
		switch (rid) {
			case 21:
				dismissProgress();
				// A statusCode of -1 counts as a failed registration, so its errorMessage is shown
				// and the form stays open for another try.
				if (networkResponse.statusCode == -1) {
					showToast(networkResponse.errorMessage, Toast.LENGTH_LONG);
					break;
				}
				// On success the typed email and password go to c.e and c.f, then the OAuth
				// session ends, local tables are cleared and the current user and userId are
				// reset, so the next login starts with no earlier state.
				android.support.v4.app.c.e(this, emailEdit.getText().toString());
				android.support.v4.app.c.f(this, passwordEdit.getText().toString());
				android.support.v4.app.c.i(this);
				OAuthClient.logout();
				DataStore.getInstance(this)
						.clearAllTables();

				android.support.v4.app.c.a((Context) this, (TradeKey) null);
				TBApplication.setCurrentUser(null);
				TBApplication.userId = null;

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(getString(R.string.register_confirm)).setTitle(
						getString(R.string.register_success));
				builder.setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The tables are cleared again on confirm, before LoginActivity starts
						// with FLAG_ACTIVITY_CLEAR_TOP and the first-login extra; this screen then
						// finishes.
						DataStore.getInstance(CreateNewUserActivity.this.getApplicationContext())
								.clearAllTables();
		            	Intent intent = new Intent();
		                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			            intent.setClass(CreateNewUserActivity.this, LoginActivity.class);
			            intent.putExtra("first loging, turn to update profile first", true);
			            startActivity(intent);
			            CreateNewUserActivity.this.finish();
					}
				});
				AlertDialog dialog = builder.create();
				dialog.show();
				break;
			case 27:
				progressBar.setVisibility(View.INVISIBLE);
				// An account-check statusCode of 200 shows the ok icon, and any other code shows
				// the fail icon, which then blocks the create button.
				if (200 == networkResponse.statusCode) {
					okIcon.setVisibility(View.VISIBLE);
				} else {
					failIcon.setVisibility(View.VISIBLE);
				}
				break;
			default:
				// Only ids 21 and 27 are registered, so any other id means the receiver filter and
				// this switch are out of step.
				Logger2.error(tag, "fatal error: unknown network callback function id: " + rid);
				break;
		}
	}

	/**
	 * Opens the dialer with the support number filled in; ACTION_DIAL leaves placing the call to
	 * the user.
	 */
	public void onPhoneClick(View view) {
		String dialerNumber = getResources().getString(R.string.support_phone);
		Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + dialerNumber));
		startActivity(callIntent);
	}
}
