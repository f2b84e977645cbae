/*
 * Shows the privacy policy layout titled from the more_private_policy string, with a back icon
 * that closes it. It registers no receivers and ignores every API response.
 */
package com.alvobex.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public class PrivacyPolicyActivity extends TBBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);
        setHomeIcon(R.drawable.btn_back);
        // The title is set after setContentView so it replaces the action bar's default label.
        getSupportActionBar().setTitle(getString(R.string.more_private_policy));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_activity_privacy_policy, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no effect. Home finishes and then still reaches super.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        } else if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void initReceivers() {

    }

    @Override
    protected final void handleResponse(int requestId, ApiResponse response) {

    }
}
