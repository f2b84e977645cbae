/*
 * Signs the user in through a chain of two requests: login (code 20), then, once it succeeds, the
 * current profile (code 23), whose UserInfo becomes the current user before the home screen opens.
 * Replies come back by request code to handleResult, and the receiver registered at the end
 * listens for the same three actions. onCreate skips the form when a current user is held and c.g
 * is not earlier than the current time. Otherwise, when c.m holds and both stored strings exist,
 * it logs in at once. A password reset is a request (code 47) followed by a dialog for the
 * e-mailed code.
 */
package com.alvobex.Activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.Activity.ChatActivity.GroupChatActivity;
import com.alvobex.Activity.ChatActivity.GuruChatActivity;
import com.alvobex.Activity.ChatActivity.PersonalChatActivity;
import com.alvobex.model.UserInfo;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

/**
 * The launcher. Logs in with e-mail and password (the stored ones when auto-login is on), loads
 * the current user and opens the home screen, then the screen whose re-login extra started this
 * one. Links to registration and to the password reset.
 */
public class LoginActivity extends TBBaseActivity {

    // Extra that CreateNewUserActivity sets: after the first login the profile is opened
    static final String FIRST_LOGIN_KEY = "first loging, turn to update profile first";

    private EditText emailEdit;
    private EditText passwordEdit;
    /**
     * Disabled while a login is in flight and re-enabled only by loginFailed. Success finishes the
     * activity instead.
     */
    private Button loginButton;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailEdit = (EditText) findViewById(R.id.et_email);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        loginButton = (Button) findViewById(R.id.btn_login);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The e-mail is trimmed but the password is not, so spaces in a password are kept.
                login(emailEdit.getText().toString().trim(), passwordEdit.getText().toString());
            }
        });
        ((TextView) findViewById(R.id.tv_register)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(LoginActivity.this, CreateNewUserActivity.class));
            }
        });
        ((TextView) findViewById(R.id.tv_forget_password)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPasswordReset();
            }
        });

        // Either value can be null. A non-null e-mail pre-fills the form even when no login
        // follows.
        String email = android.support.v4.app.c.k(this);
        String password = android.support.v4.app.c.l(this);
        if (email != null) {
            emailEdit.setText(email);
        }
        // The held user is checked first, so an existing session wins over an automatic login.
        if (TBApplication.hasCurrentUser() && android.support.v4.app.c.g(this) >= System.currentTimeMillis()) {
            openHome();
        } else if (android.support.v4.app.c.m(this) && email != null && password != null) {
            // Auto-login with the stored e-mail and password
            passwordEdit.setText(password);
            login(email, password);
        }
    }

    private void login(String email, String password) {
        // TextUtils.isEmpty treats both null and "" as empty. The e-mail is checked before the
        // password, and either failure stops before any request.
        if (TextUtils.isEmpty(email)) {
            showToast(R.string.input_email, Toast.LENGTH_LONG);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.password, Toast.LENGTH_LONG);
            return;
        }
        // Called before the request is sent, whatever its outcome.
        android.support.v4.app.c.e(this, email);
        android.support.v4.app.c.f(this, password);
        // Blocks a second request until this one fails or the screen closes.
        loginButton.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        // Signs in through OAuthClient.login(email, password), which keeps the session's tokens
        UserApi.loginWithThirdParty(email, password, "20");
    }

    private void requestPasswordReset() {
        // Pre-filled with whatever the login form holds.
        final EditText emailInput = new EditText(this);
        emailInput.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailInput.setText(emailEdit.getText());
        new AlertDialog.Builder(this)
                .setTitle(R.string.forget_password)
                .setView(emailInput)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String email = emailInput.getText().toString().trim();
                        if (TextUtils.isEmpty(email)) {
                            showToast(R.string.input_email, Toast.LENGTH_LONG);
                            return;
                        }
                        // Answered in handleResult under 47, which dismisses this progress dialog.
                        UserApi.requestPasswordReset(email, "47");
                        showProgress(R.string.loading);
                    }
                }).show();
    }

    // The reset code arrives by e-mail; ResetPasswordActivity takes it with the new password
    private void askResetCode() {
        // The code is not validated: an empty entry still opens ResetPasswordActivity.
        final EditText codeInput = new EditText(this);
        codeInput.setHint(R.string.reset_code_hint);
        new AlertDialog.Builder(this)
                .setTitle(R.string.reset_code_title)
                .setMessage(R.string.reset_request_sent)
                .setView(codeInput)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.done_button, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                        intent.putExtra(ApiUrls.RESET_CODE_KEY, codeInput.getText().toString().trim());
                        startActivity(intent);
                    }
                }).show();
    }

    /**
     * Shared by both steps of the chain, so a failed profile load after a successful login also
     * restores the form and shows the server's message.
     */
    private void loginFailed(ApiResponse response) {
        loginButton.setEnabled(true);
        progressBar.setVisibility(View.GONE);
        android.support.v4.app.c.a(this, false);
        showToast(response.errorMessage, Toast.LENGTH_LONG);
    }

    @Override
    protected final void handleResult(int requestCode, ApiResponse response) {
        switch (requestCode) {
            case 20:
                // Both the transport status and the server's status must be 200. For example,
                // networkStatus 200 with statusCode 401 fails.
                if (response.networkStatus != 200 || response.statusCode != 200) {
                    loginFailed(response);
                    break;
                }
                android.support.v4.app.c.a(this, true);
                // The profile is requested only after the login reply succeeds.
                UserApi.loadCurrentProfile("23");
                break;
            case 23:
                // A 200 reply that is not a UserInfo is also treated as a failure, since the cast
                // below needs it.
                if (response.networkStatus != 200 || response.statusCode != 200 || !(response instanceof UserInfo)) {
                    loginFailed(response);
                    break;
                }
                TBApplication.setCurrentUser((UserInfo) response);
                // The id is copied into a static field alongside the stored user.
                TBApplication.userId = ((UserInfo) response).getUserId();
                openHome();
                break;
            case 47:
                // The progress dialog is dismissed whatever the outcome.
                dismissProgress();
                if (response.networkStatus != 200 || response.statusCode != 200) {
                    showToast(response.errorMessage, Toast.LENGTH_LONG);
                } else {
                    // The code dialog appears only after the server accepted the reset request.
                    askResetCode();
                }
                break;
        }
    }

    /**
     * Opens the home screen, and over it the profile after a first login or the screen whose
     * re-login extra (from ensureLoggedIn) started this one.
     */
    private void openHome() {
        Intent main = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, the activities above it are closed rather than a
        // second copy being stacked.
        main.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Intent next = null;
        Intent launch = getIntent();
        Bundle extras = launch.getExtras();
        // The first-login extra takes priority over every push extra.
        if (launch.getBooleanExtra(FIRST_LOGIN_KEY, false)) {
            next = new Intent(this, ProfileActivity.class);
        } else if (extras != null) {
            // The first matching key in this order wins. Extras holding both TBPush_msg and
            // TBPush_friend open ReplyActivity.
            if (extras.containsKey("TBPush_circle_main")) {
                next = new Intent(this, CircleActivity.class);
            } else if (extras.containsKey("TBPush_msg")) {
                next = new Intent(this, ReplyActivity.class);
            } else if (extras.containsKey("TBPush_PriceAlert")) {
                next = new Intent(this, StockRiverActivity.class);
            } else if (extras.containsKey("TBPush_friend")) {
                next = new Intent(this, TBUserHomePageActivity.class);
            } else if (extras.containsKey("TBPush_chat_priveroom")) {
                next = new Intent(this, PersonalChatActivity.class);
            } else if (extras.containsKey("TBPush_chat_custroom")) {
                next = new Intent(this, GroupChatActivity.class);
            } else if (extras.containsKey("TBPush_chat_guru")) {
                next = new Intent(this, GuruChatActivity.class);
            } else if (extras.containsKey(null)) {
                // ProfileActivity asks for a re-login without a key of its own
                next = new Intent(this, ProfileActivity.class);
            }
            if (next != null) {
                // All launch extras are forwarded so the next screen gets the push's data.
                next.putExtras(extras);
            }
        }
        if (next != null) {
            // MainActivity is placed under the next screen, so Back from it lands on home.
            startActivities(new Intent[]{main, next});
        } else {
            startActivity(main);
        }
        // The login screen leaves the back stack in every case.
        finish();
    }

    @Override
    protected final void registerActionReceiver() {
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        // These actions must match the codes handled in handleResult.
        filter.addAction("20");
        filter.addAction("23");
        filter.addAction("47");
        registerReceiver(receiver, filter);
    }
}
