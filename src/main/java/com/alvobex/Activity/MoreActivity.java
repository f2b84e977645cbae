/*
 * Builds the account "more" screen, where alert muting, a color style choice, a rise/fall style
 * switch, a trade password and logout are managed, with links to terms, privacy, a tutorial and
 * settings. Saved values are read once in onCreate to set each widget, and each widget's listener
 * writes its change back straight away. Logout takes two steps: the row's click only calls
 * UserApi.unregisterDevice("192"), and the local session is cleared in handleResponse once request
 * 192 comes back with network status 200. initReceivers registers a TBReceiver for action "192",
 * and onResume sends the user to LoginActivity whenever no current user is set.
 */
package com.alvobex.Activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.oauth.OAuthClient;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.ChatConnectionPool;
import com.alvobex.network.UserApi;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

/**
 * Each setting is applied the moment its control changes, so the screen has no save step.
 */
public class MoreActivity extends TBBaseActivity {

    private Switch muteSwitch;
    private Switch styleSwitch;
    private TableRow tradePasswordRow;
    private ImageView switchRight;
    private ImageView switchLeft;
    /**
     * Holds 1 after the left image is tapped and 0 after the right one. It starts from c.c so the
     * highlighted image matches the saved value.
     */
    int colorStyle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        setHomeIcon(R.drawable.btn_back);
        LinearLayout logoutBtn = (LinearLayout)findViewById(R.id.ll_logout);
        logoutBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is cleared here. The session stays until handleResponse gets a 200
                // response for request 192, so a failed call leaves the user logged in.
                UserApi.unregisterDevice("192");
            }
        });
        muteSwitch = (Switch) findViewById(R.id.switch_mute);
        // The saved state is applied before the listener is attached, so this setChecked call does
        // not write the value straight back.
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

        switchLeft = (ImageView)findViewById(R.id.iv_switch_l);
        switchRight = (ImageView)findViewById(R.id.iv_switch_r);

        // Read and shown before the image click listeners exist. Any value other than 1 highlights
        // the right image.
        colorStyle = android.support.v4.app.c.c(getApplicationContext());
        updateSwitchState(colorStyle);

        switchLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap updates the field, the images and the saved value together, so all
                // three stay in step.
                colorStyle = 1;
                updateSwitchState(colorStyle);
                android.support.v4.app.c.a(
                        getApplicationContext(),
                        colorStyle);
            }
        });
        switchRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                colorStyle = 0;
                updateSwitchState(colorStyle);
                android.support.v4.app.c.a(
                        getApplicationContext(),
                        colorStyle);
            }
        });

        styleSwitch = (Switch) findViewById(R.id.sw_style);
        // The switch shows checked only when c.d returns 0. It is set before its listener is
        // attached, so opening the screen writes nothing.
        styleSwitch.setChecked(android.support.v4.app.c.d(this) == 0);
        styleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked maps to 0 and unchecked to 1, the reverse of a plain boolean. commit
                // writes synchronously, so the value is saved before the listener returns.
                int style = isChecked ? 0 : 1;
                PreferenceManager.getDefaultSharedPreferences(
                        getApplicationContext()).edit()
                                                .putInt("rising_falling_color", style)
                                                .commit();
            }
        });

        tradePasswordRow = (TableRow)findViewById(R.id.tb_trade_password);
        tradePasswordRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read on every tap rather than once, so a password set in the first dialog makes
                // the next tap open the reset dialog.
                String tradePassword = android.support.v4.app.c.j(getApplicationContext());

                if (tradePassword == null) {
                    final Dialog dialog = new Dialog(MoreActivity.this);
                    dialog.setContentView(R.layout.dialog_set_trade_password);
                    dialog.setTitle(R.string.trade_passeord_title);
                    Button doneButton = (Button) dialog.findViewById(R.id.btn_done);
                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);
                    final EditText newPwd = (EditText) dialog.findViewById(R.id.et_new_password);
                    final EditText confirmPwd = (EditText) dialog.findViewById(R.id.et_confirm_password);

                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String pwd = newPwd.getText().toString();
                            String confirm = confirmPwd.getText().toString();
                            // The new value is stored only when both fields match and hold four
                            // characters.
                            if(pwd !=null && confirm!=null){
                                // The checks run in order. For example, "12" gives the length
                                // error and "1234" with confirm "1243" gives the mismatch toast.
                                // Every failure leaves the dialog open for another try.
                                if(pwd.length() == 0){
                                    toastToShow(R.string.enter_trade_password, Toast.LENGTH_LONG);
                                }else if(pwd.length() != 4){
                                    toastToShow(R.string.trade_password_digit_error, Toast.LENGTH_LONG);
                                }else if(pwd.equals(confirm)){
                                    android.support.v4.app.c.h(getApplicationContext(), pwd);
                                    toastToShow(R.string.trade_password_has_set, Toast.LENGTH_LONG);
                                    dialog.dismiss();
                                    }else{
                                        toastToShow(R.string.pwd_not_match, Toast.LENGTH_LONG);
                                    }
                            }
                        }
                    });
                    // Dismissing here writes nothing, so the saved value stays null and the set
                    // dialog comes back on the next tap.
                    cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    // Shown whenever a value already exists, so changing it always requires the
                    // current one first.
                    final Dialog dialog = new Dialog(MoreActivity.this);
                    dialog.setContentView(R.layout.dialog_reset_trade_password);
                    dialog.setTitle(R.string.trade_passeord_reset_title);
                    final EditText oldPWD = (EditText) dialog.findViewById(R.id.et_password);
                    final EditText newPWD = (EditText) dialog.findViewById(R.id.et_new_password);
                    final EditText confirmPWD = (EditText) dialog.findViewById(R.id.et_confirm_password);
                    Button doneButton = (Button) dialog.findViewById(R.id.btn_done);
                    Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

                    doneButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String oldPwd = oldPWD.getText().toString();
                            String newPwd = newPWD.getText().toString();
                            String confirmPwd = confirmPWD.getText().toString();
                            // Fetched again at click time rather than reused from the outer read,
                            // so the comparison uses the value saved now.
                            String tradePwd = android.support.v4.app.c.j(getApplicationContext());
                            // The first failing check wins. With the correct old value, new "1234"
                            // and an empty confirm, the user sees the confirm prompt, not the
                            // mismatch toast.
                            if(oldPwd.length() == 0 || !oldPwd.equals(tradePwd)) {
                                toastToShow(R.string.trade_password_error, Toast.LENGTH_SHORT);
                            } else if(newPwd.length() == 0){
                                toastToShow(R.string.enter_trade_password, Toast.LENGTH_SHORT);
                            } else if(newPwd.length() != 4){
                                toastToShow(R.string.trade_password_digit_error, Toast.LENGTH_SHORT);
                            } else if(confirmPwd.length() == 0){
                                toastToShow(R.string.enter_comfirm_passwoed, Toast.LENGTH_SHORT);
                            }else if(newPwd.equals(confirmPwd)){
                                android.support.v4.app.c.h(getApplicationContext(), newPwd);
                                // Only this reset path clears lastUpdateTime; setting a first
                                // password leaves it alone. Unlike the set path, a successful
                                // reset shows no toast.
                                TBApplication.lastUpdateTime = 0;
                                dialog.dismiss();
                            }else{
                                toastToShow(R.string.pwd_not_match, Toast.LENGTH_SHORT);
                            }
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

    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, including a return from another screen, so this screen never stays
        // open once the current user is gone.
        if(!TBApplication.hasCurrentUser()) {
            Intent i = new Intent(this, LoginActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    protected final void initReceivers() {
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("192");
        registerReceiver(receiver, filter);
    }

    @Override
    protected final void handleResponse(int requestId, ApiResponse response) {
        // Any status other than 200 stops here for every request id, so a failed logout leaves the
        // local session untouched.
        if (response.networkStatus != 200) {
            dismissLoadingToast();
            showErrorToast(response.networkStatus);
            return;
        }
        switch(requestId){
            case 192:
                // The steps clear the logged-in state field by field before OAuthClient.logout and
                // the chat data calls, and finish comes last, once everything is reset.
                android.support.v4.app.c.a(this, false);
                // log out
                TBApplication.loginInfo = null;
                TBApplication.setCurrentUser(null);
                android.support.v4.app.c.i(this);
                OAuthClient.logout();
                ChatConnectionPool.getDataArray();
                ChatConnectionPool.clearData();
                // Result code 1 lets the caller see that this screen closed because of a logout.
                setResult(1);
                finish();
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        TextView versionView = new TextView(this);
        try {
            // If the package lookup fails, the stack trace is printed and the TextView is added
            // with empty text.
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            versionView.setText("Release " + version);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        versionView.setTextColor(getResources().getColor(R.color.tb_gray));
        versionView.setPadding(5,0,10,0);
        versionView.setTextSize(12);
        // A single always-visible item with an empty title carries the version label as its action
        // view.
        menu.add(0, 0, 1, "").setActionView(versionView).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item finishes the screen, whether it is the home icon or the version label.
        finish();
        return super.onOptionsItemSelected(item);
    }

    public void onTerm(View view) {
        // The page opens inside the app's own SimpleWebViewActivity, with the address passed in
        // the "url" extra. onClickPrivacy does the same for the privacy page.
        Intent browserIntent = new Intent(this, SimpleWebViewActivity.class);
        browserIntent.putExtra("url", "http://www.site.example/mobile/terms");
        startActivity(browserIntent);
    }

    public void onClickPrivacy(View view) {
        Intent browserIntent = new Intent(this, SimpleWebViewActivity.class);
        browserIntent.putExtra("url", "http://www.site.example/mobile/privacy");
        startActivity(browserIntent);
    }

    public void onClickTutorial(View view) {
        Intent intent = new Intent(this, TutorialActivity.class);
        // The boolean extra tells TutorialActivity it was started from here.
        intent.putExtra("fromMoreActivity", true);
        startActivity(intent);
    }

    public void onClickSetting(View view) {
        startActivity(new Intent(this, SettingActivity.class));
    }

    /**
     * Style 1 highlights the left image and any other value highlights the right. For example, 0
     * selects only the right image, so exactly one image is ever selected.
     */
    private void updateSwitchState(int style){
        if(style == 1){
            switchLeft.setSelected(true);
            switchRight.setSelected(false);
        }else{
            switchLeft.setSelected(false);
            switchRight.setSelected(true);
        }
    }
}
