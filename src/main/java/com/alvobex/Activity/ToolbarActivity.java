/*
 * Gives screens a Toolbar that serves as the support action bar. It routes toolbar menu clicks
 * first to fragments and then to the activity. It also registers every broadcast receiver of its
 * subclasses with restricted delivery.
 */
package com.alvobex.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.alvobex.alvobex.R;

public abstract class ToolbarActivity extends AppCompatActivity implements Toolbar.OnMenuItemClickListener {

    private Toolbar toolbar;

    /**
     * Needs the layout set already, since it looks up R.id.toolbar; the other toolbar methods here
     * rely on this having run.
     */
    public final void setupToolbar(int navigationButtonResId) {

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.app_name);
        toolbar.setOnMenuItemClickListener(this);
        toolbar.setNavigationIcon(navigationButtonResId);
    }

    // Other names some screens use for setupToolbar
    public final void setBackIcon(int navigationButtonResId) { setupToolbar(navigationButtonResId); }
    public final void setHomeIcon(int navigationButtonResId) { setupToolbar(navigationButtonResId); }
    public final void setHomeIndicator(int navigationButtonResId) { setupToolbar(navigationButtonResId); }

    public final void setToolbarTitle(final int resId) {

    	// Posting defers the change to the toolbar's UI queue, so the title is applied after the
    	// current pass; the toolbar must already exist, though.
    	toolbar.post(new SetTitleTask(this, resId));
    }

    public final Toolbar getToolbar() {

        return toolbar;
    }

    // The receivers of the screens and their fragments take the app's own broadcasts only (and
    // the system's): not exported from Android 13, behind the app's signature permission before.
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later the flag form is used. Earlier versions use the permission form with
        // a null handler, so onReceive still runs on the main thread.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            return super.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        return super.registerReceiver(receiver, filter, "com.alvobex.alvobex.permission.APP_BROADCAST", null);
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {

        // Fragments get the first chance to handle the item
        if (getSupportFragmentManager().getFragments() != null) {

            // getFragments can hold null entries, and these are skipped. The first fragment that
            // returns true stops the loop.
            for (Fragment f : getSupportFragmentManager().getFragments()) {

                if (f != null && f.onOptionsItemSelected(item)) {

                    return true;
                }
            }
        }
        return onOptionsItemSelected(item);
    }

    static final class SetTitleTask implements Runnable {

        @Override
        public final void run() {

            activity.getToolbar().setTitle(r);
        }

        private ToolbarActivity activity;
        private int r;

        SetTitleTask(ToolbarActivity activity, int r) {

            this.activity = activity;
            this.r = r;
        }
    }
}
