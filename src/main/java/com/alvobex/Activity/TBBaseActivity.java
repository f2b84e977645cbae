/*
 * Base for the app's screens. It logs lifecycle steps under the subclass's simple name, reports
 * resume and pause to TCAgent, and routes network results to subclasses. Results arrive as
 * broadcasts whose action is the numeric request type; TBReceiver parses that action and calls
 * handleResult, which by default chains to handleResponse. Registration starts at
 * registerActionReceiver and chains through registerReceivers to initReceivers, so a subclass
 * overrides whichever name it uses. The class also owns one reusable progress dialog, the error
 * and loading toasts, and a login check that redirects to LoginActivity.
 */
package com.alvobex.Activity;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.tendcloud.tenddata.TCAgent;
import com.alvobex.View.ErrorToast;
import com.alvobex.util.Logger2;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.NetworkErrorMessages;

import java.io.Serializable;

public abstract class TBBaseActivity extends ToolbarActivity {

    /**
     * Log tag, filled from getClass().getSimpleName() in onCreate; it is empty before that.
     */
    public String className = "";
    // Screens override one of these under its name or under the other name used by some screens
    protected void handleResult(int requestCode, ApiResponse result) { handleResponse(requestCode, result); }
    protected void handleResponse(int requestCode, ApiResponse result) { }
    protected void registerActionReceiver() { registerReceivers(); }
    protected void registerReceivers() { initReceivers(); }
    protected void initReceivers() { }
    /**
     * A subclass that registers a receiver must store it here, because onDestroy unregisters only
     * this one.
     */
    protected TBReceiver receiver = null;

    private ProgressDialog progressDialog = null;
    private ErrorToast loadingToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = getClass().getSimpleName();
        // Registration happens once per instance here and is undone in onDestroy.
        registerActionReceiver();
        TBApplication.reset();
        Logger2.info(className, className + " onCreate.");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Logger2.info(className, className + " onResume.");
        TCAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger2.info(className, className + " onPause.");
        TCAgent.onPause(this);
    }

    @Override
    public void onDestroy() {

        // Runs before super.onDestroy to pair with the registration made in onCreate. With no
        // receiver stored, nothing is unregistered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
        Logger2.info(className, className + " onDestroy.");
    }

    /**
     * A dialog that already exists is shown again with its first message. The new message is used
     * only when no dialog exists, either the first time or after dismissProgress.
     */
    public final void showProgress(final String message) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, message);
        }
        else {
            progressDialog.show();
        }
    }

    public final void showProgress(final int resId) {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(resId));
        }
        else {
            progressDialog.show();
        }
    }

    public final void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        // Clearing the field makes the next showProgress build a new dialog with the new text.
        progressDialog = null;
    }

    public final void showToast(final String content, final int timeLength) {
        Toast.makeText(this, content, timeLength).show();
    }

    public final void showToast(final int resId, final int timeLength) {
        Toast.makeText(this, resId, timeLength).show();
    }

    // Other names some screens use for showToast and showErrorToast
    public final void showToastRes(final int resId, final int timeLength) { showToast(resId, timeLength); }
    public final void toastToShow(final int resId, final int timeLength) { showToast(resId, timeLength); }
    public final void showMessage(final String content, final int timeLength) { showToast(content, timeLength); }
    public final void showNetworkError(final int msgId) { showErrorToast(msgId); }

    public final void showErrorToast(final int msgId) {
        // Returns early while TBApplication.pendingCount is zero. It also shows nothing when
        // NetworkErrorMessages has no text for msgId.
        if (TBApplication.pendingCount == 0) {
            return;
        }
        String errorMessage = NetworkErrorMessages.getErrorMessage(msgId);
        if (errorMessage != null) {
            LayoutInflater inflater = getLayoutInflater();
            View toastView = inflater.inflate(R.layout.toast_error, (ViewGroup) findViewById(R.id.toast_error));
            ErrorToast toast = ErrorToast.make(this, errorMessage, toastView, 3500);
            toast.show();
        }
    }

    public final void showLoading() {
        showLoadingToast(R.string.loading);
    }

    public final void showLoadingToast(final int messageId) {
        LayoutInflater inflater = getLayoutInflater();
        View toastView = inflater.inflate(R.layout.toast_loading, (ViewGroup) findViewById(R.id.toast_loading));
        if (TBApplication.pendingCount == 0) {
            return;
        }
        // The toast is kept so dismissLoadingToast can close it. A later call replaces the
        // reference, so only the latest loading toast can be dismissed that way.
        loadingToast = ErrorToast.make(this, getString(messageId), toastView, 20000);
        loadingToast.show();
    }

    public final void dismissLoadingToast() {
        if (loadingToast != null) {
            loadingToast.dismiss(0);
        }
    }

    /**
     * Returns true when the user may stay on the screen. On false the screen has already been
     * finished, so the caller should stop its work.
     */
    protected final boolean ensureLoggedIn(final String intentKey, final Serializable relogIntent) {

        // Without a user or with an expired session the login screen is opened instead
        if (!TBApplication.hasCurrentUser() || android.support.v4.app.c.g(this) < System.currentTimeMillis()) {
            // relogIntent travels as an extra under intentKey. CLEAR_TOP closes any activities
            // above an existing LoginActivity in the task.
            Intent login = new Intent(this, LoginActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            login.putExtra(intentKey, relogIntent);
            startActivity(login);
            finish();
            return false;
        }
        return true;
    }

    public static class TBReceiver extends BroadcastReceiver
    {
        private TBBaseActivity activity;
        public TBReceiver(TBBaseActivity activity)
        {
            super();
            this.activity = activity;
        }
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The broadcast action carries the request type
            String action = intent.getAction();
            Logger2.debug(activity.className, "network callback: " + action);
            // parseInt throws NumberFormatException for a non-numeric action, so filters must list
            // numeric actions only; for example, action "23" becomes request type 23.
            int requestType = Integer.parseInt(action);
            // The result comes from a Serializable extra under TBNetConnectionResult, and it is
            // null when the broadcast carries no such extra.
            ApiResponse result = (ApiResponse) intent.getSerializableExtra("TBNetConnectionResult");

            // ToolbarActivity registers receivers without a handler, so this runs on the main
            // thread and subclasses may touch views.
            activity.handleResult(requestType, result);
        }
    }
}
