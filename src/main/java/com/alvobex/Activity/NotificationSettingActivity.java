/*
 * Gives a single mute switch that starts from the value returned by c.h and writes every change
 * back through c.a, as the matching switch in MoreActivity does. The screen registers no receivers
 * and ignores every API response.
 */
package com.alvobex.Activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

public class NotificationSettingActivity extends TBBaseActivity {

    private Switch muteSwitch;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_setting);
        setHomeIcon(R.drawable.btn_back);

        // setChecked runs before the listener is attached, so restoring the saved state does not
        // write it back.
        muteSwitch = (Switch) findViewById(R.id.switch_mute);
        boolean mute = android.support.v4.app.c.h(this);
        muteSwitch.setChecked(mute);
        muteSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                android.support.v4.app.c.a(
                        getApplicationContext(),
                        Boolean.valueOf(isChecked));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_notification_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // action_settings is consumed with no effect. Home finishes the screen and then still
        // falls through to super, as does any other item.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }else if(id == android.R.id.home){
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
