/*
 * Builds the settings screen: a push on/off switch drawn as two images, rows that open
 * notification settings and the privacy policy, a dialog flow for a four-character trade password,
 * and a line showing the push token. pushStatus is read once from c.c, and each switch tap updates
 * both images and passes the new value to c.a. Tapping the trade password row checks c.j: a null
 * value opens a set-password dialog, and anything else opens a reset dialog that checks the old
 * password against that value. Both dialogs pass the accepted new password to c.h and stay open on
 * any failed check, so the user can correct the input.
 */
package com.alvobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.c;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

public class SettingActivity extends TBBaseActivity {
    private ImageView leftSwitch;
    private ImageView rightSwitch;
    private TableRow notificationRow;
    private TextView tokenText;
    /**
     * 1 means the left image is selected and any other value the right one; the click handlers
     * only ever store 0 or 1.
     */
    int pushStatus;
    private TableRow tradePasswordRow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setupToolbar(R.drawable.btn_back);

        leftSwitch = (ImageView) findViewById(R.id.iv_switch_l);
        rightSwitch = (ImageView) findViewById(R.id.iv_switch_r);
        pushStatus = c.c(getApplicationContext());
        // The stored value goes through the same updateSwitches path that the clicks use, so the
        // first drawing matches later taps.
        updateSwitches(pushStatus);
        leftSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The left image stands for 1. The images are redrawn before the value is passed
                // on, so the UI changes even if that call is slow.
                pushStatus = 1;
                updateSwitches(pushStatus);
                c.a(getApplicationContext(), pushStatus);
            }
        });
        rightSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                // The right image stands for 0.
                pushStatus = 0;
                updateSwitches(pushStatus);
                c.a(getApplicationContext(), pushStatus);
            }
        });
        notificationRow = (TableRow) findViewById(R.id.tablerow_notification);
        notificationRow.setOnClickListener(new View.OnClickListener() {

            @Override
            public final void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NotificationSettingActivity.class);
                startActivity(intent);
            }
        });

        tradePasswordRow = (TableRow) findViewById(R.id.tb_trade_password);
        tradePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The check runs on every tap, so after a password is first set, the next tap on
                // this row opens the reset dialog.
                if(c.j(getApplicationContext()) == null) {
                    // A new dialog and new listeners are built on each tap; nothing is kept
                    // between openings.
                    final Dialog dialog = new Dialog(SettingActivity.this);
                    dialog.setContentView(R.layout.dialog_set_trade_password);
                    dialog.setTitle(R.string.trade_passeord_title);

                    Button doneButton = (Button) dialog.findViewById(R.id.btn_done);
                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

                    final EditText newPasswordInput = (EditText) dialog.findViewById(R.id.et_new_password);
                    final EditText confirmInput = (EditText) dialog.findViewById(R.id.et_confirm_password);

                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String newPassword = newPasswordInput.getText().toString();
                            String confirmPassword = confirmInput.getText().toString();

                            if(newPassword == null || confirmPassword == null )
                                return;
                            if(newPassword.length() == 0) {
                                showToast(R.string.enter_trade_password, Toast.LENGTH_SHORT);
                                return;
                            }
                            // This handler checks only the length, so "12ab" passes here while
                            // "123" and "12345" are rejected.
                            if(newPassword.length() != 4) {
                                showToast(R.string.trade_password_digit_error, Toast.LENGTH_SHORT);
                                return;
                            }
                            // This flow has no separate empty check for the confirmation, so an
                            // empty confirmation fails this equality test and shows the mismatch
                            // toast.
                            if(newPassword.equals(confirmPassword)){
                                // Only when the length and match checks both pass is the new
                                // password passed to c.h; every failure returns or toasts while
                                // the dialog stays open.
                                c.h(getApplicationContext(), newPassword);
                                showToast(R.string.trade_password_has_set, Toast.LENGTH_LONG);
                                dialog.dismiss();
                            }
                            else
                                showToast(R.string.pwd_not_match, Toast.LENGTH_LONG);
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
                else{
                    final Dialog dialog = new Dialog(SettingActivity.this);
                    dialog.setContentView(R.layout.dialog_reset_trade_password);
                    dialog.setTitle(R.string.trade_passeord_reset_title);

                    final EditText passwordInput = (EditText) dialog.findViewById(R.id.et_password);
                    final EditText newPasswordInput = (EditText) dialog.findViewById(R.id.et_new_password);
                    final EditText confirmInput = (EditText) dialog.findViewById(R.id.et_confirm_password);

                    Button doneButton = (Button) dialog.findViewById(R.id.btn_done);
                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String oldPassword = passwordInput.getText().toString();
                            String newPassword = newPasswordInput.getText().toString();
                            String confirmPassword = confirmInput.getText().toString();

                            // The current value from c.j is fetched again at click time, not
                            // captured when the dialog opened.
                            String token = c.j(getApplicationContext());
                            // An empty old password is rejected even before the comparison, and
                            // any mismatch with the value from c.j stops here.
                            if(oldPassword.length() == 0 || !oldPassword.equals(token)) {
                                showToast(R.string.trade_password_error, Toast.LENGTH_SHORT);
                                return;
                            }

                            // The checks run in a fixed order and each returns early, so only the
                            // first failing rule is shown as a toast.
                            if(newPassword.length() == 0) {
                                showToast(R.string.enter_trade_password, Toast.LENGTH_SHORT);
                                return;
                            }
                            if(newPassword.length() != 4) {
                                showToast(R.string.trade_password_digit_error, Toast.LENGTH_SHORT);
                                return;
                            }
                            if(confirmPassword.length() == 0) {
                                showToast(R.string.enter_comfirm_passwoed, Toast.LENGTH_SHORT);
                                return;
                            }
                            if(!newPassword.equals(confirmPassword)) {
                                showToast(R.string.pwd_not_match, Toast.LENGTH_SHORT);
                                return;
                            }
                            // Unlike the set flow, success here shows no toast, and only this flow
                            // resets TBApplication.lastUpdateTime to 0.
                            c.h(getApplicationContext(), newPassword);
                            TBApplication.lastUpdateTime = 0;
                            dialog.dismiss();
                        }
                    });

                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            }
        });

        tokenText = (TextView) findViewById(R.id.token);
        // Shows TBApplication.pushToken as it is at creation time; string concatenation renders a
        // null token as "null".
        tokenText.setText("Push token: " + TBApplication.pushToken);
    }

    @Override
    public void onResume(){
        super.onResume();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.setting, menu);
        return true;
    }

    /**
     * Keeps the two images as a pair with exactly one selected: 1 selects the left one, and every
     * other value selects the right one.
     */
    private void updateSwitches(int pushStatus) {
        if (pushStatus == 1) {
            leftSwitch.setSelected(true);
            rightSwitch.setSelected(false);
        } else {
            leftSwitch.setSelected(false);
            rightSwitch.setSelected(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishes, then still passes the item on to super.
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The public (View) signature is the form Android needs for a handler named in a layout's
     * onClick attribute.
     */
    public void onClickPrivacy(View view) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }

    @Override
    protected final void handleResult(int callBackCode, ApiResponse response) {
    }

    @Override
    protected final void registerActionReceiver() {
    }
}
