package com.alvobex.Activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.baidu.android.pushservice.PushManager;
import com.alvobex.Service.NetworkStatusReceiver;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

/**
 * The home screen: the drawer and the button strip over the home fragments. Notifications and
 * re-logins bring it to the front with extras that pick the fragment shown.
 */
public class MainActivity extends DrawerActivity {
    // From API 24 a manifest receiver no longer gets CONNECTIVITY_CHANGE: the home screen registers
    // it, and its sticky broadcast starts the chat connection at once
    private final NetworkStatusReceiver networkReceiver = new NetworkStatusReceiver();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        if (!TBApplication.hasCurrentUser()) {
            // Started from a notification with no one logged in: log in first, keeping the extras
            Intent login = new Intent(this, LoginActivity.class);
            if (getIntent().getExtras() != null) {
                login.putExtras(getIntent().getExtras());
            }
            startActivity(login);
            finish();
            return;
        }
        // Binds push; BaiduPushMessageReceiver.onBind keeps the channel id and registers it
        PushManager.startWork(getApplicationContext());
        setContentView(R.layout.activity_main);
        setupToolbar(R.drawable.ic_navi_item);
        initViews();
        if (!handleExtras(getIntent()) && savedInstanceState == null) {
            showFragment(R.id.action_navi_my_position);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(networkReceiver);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        handleExtras(intent);
    }

    // Extras of the notifications (NotifyUtils) and of ReplyActivity's up navigation; true when one showed its page
    private boolean handleExtras(Intent intent) {
        if (intent.hasExtra("TBPush_circle_invitation")) {
            showFragment(R.id.action_navi_social_circle);
        } else if (intent.hasExtra("TBPush_circle_application")) {
            // An order status notification: its order id
            showFragment(R.id.action_navi_my_position);
        } else if (intent.hasExtra("BUZZ")) {
            showFragment(R.id.action_navi_social_buzz);
        } else {
            return false;
        }
        return true;
    }

    private void showFragment(int itemId) {
        MenuItem item = menuButtons.menu.findItem(itemId);
        onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MoreActivity answers 1 when the user logged out
        if (requestCode == 0 && resultCode == 1) {
            Intent login = new Intent(this, LoginActivity.class);
            login.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(login);
            finish();
        }
    }
}
