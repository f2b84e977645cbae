/*
 * Shows a list of invite codes, either the user's own (mode 1) or those of one circle, and lets
 * the user create, edit, enable or disable codes and enter a code through dialogs. Each action
 * calls a CouponApi method with a string tag. The reply arrives as a broadcast whose action is
 * that tag, which registerReceivers subscribes to, and handleResponse branches on the tag as an
 * int. The mode and circle id are static fields set in onCreate and read by loadInviteCodes and by
 * every dialog listener. The list adapter is only created when a list reply (205 or 215) arrives.
 */
package com.alvobex.Activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.adapter.InviteCodeAdapter;
import com.alvobex.model.Coupon;
import com.alvobex.model.CouponList;
import com.alvobex.network.ApiResponse;
import com.alvobex.network.CouponApi;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ManageInviteCodeActivity extends TBBaseActivity {

    private ListView listView;
    private InviteCodeAdapter adapter;
    private ProgressBar progressBar;
    private static int inviteMode;//1 manages the user's own invite codes, otherwise the codes of a circle
    private static long circleId;//id of the circle whose invite codes are managed
    private Dialog dialog;//dialog for entering an invite code, dismissed when the result arrives

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_invite_code);
        setHomeIndicator(R.drawable.btn_back);
        // With no extra the mode defaults to 1, so the activity manages the user's own codes.
        inviteMode = getIntent()
                .getIntExtra("invitecode_mode", 1);

        if (inviteMode == 1)
        {
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.title_activity_invite_code));
        } else {
            getSupportActionBar().setTitle(
                    getResources().getString(R.string.circle_invite_code));
        }


        // Missing extra gives -1; the id is only used outside mode 1, where it is sent as the
        // string "-1".
        circleId = getIntent().getLongExtra("circle_id", -1);
        // Sends the list request (tag 215 or 205); the reply builds the adapter and hides the
        // progress bar.
        loadInviteCodes();
        progressBar = (ProgressBar) findViewById(R.id.pb_loading);
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



                // The clicked coupon pre-fills the edit dialog, and its code identifies it in
                // every request the dialog sends.
                final Coupon coupon = (Coupon) parent.getItemAtPosition(position);

                final Dialog dialog = new Dialog(ManageInviteCodeActivity.this);
                dialog.setContentView(R.layout.dialog_edit_invitecode);
                dialog.setTitle(ManageInviteCodeActivity.this.getString(R.string.invitecode_edit));
                long expireDate = coupon.expireDate;
                final EditText et_deadline = (EditText) dialog.findViewById(R.id.et_deadline);
                final EditText et_Max_usage = (EditText) dialog.findViewById(R.id.et_max_usage);
                et_Max_usage.setText(String.valueOf(coupon.count));
                // expireDate is in seconds, so it is scaled to milliseconds; for example 86400
                // becomes 86,400,000 ms, one day after the epoch.
                Date date = new Date(expireDate*1000l);
                // The field shows the system date format, while the picker below parses
                // yyyy-MM-dd; if that parse fails, the catch leaves c at the current time and the
                // picker opens on today.
                et_deadline.setText(TimeFormatter.getSystemDateFormat(ManageInviteCodeActivity.this).format(date));
                et_deadline.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Calendar c = Calendar.getInstance();
                        c.setTimeInMillis(System.currentTimeMillis());
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        try {
                            Date currentDate = formatter.parse(et_deadline.getText().toString());
                            c.setTime(currentDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        DatePickerDialog datePickerDialog = new DatePickerDialog(ManageInviteCodeActivity.this, new DatePickerDialog.OnDateSetListener() {

                            public void onDateSet(DatePicker view, int year,
                                                  int monthOfYear, int dayOfMonth) {

                                // DatePicker months are zero-based, hence the +1; there is no zero
                                // padding, so monthOfYear 0 and day 5 give "year-1-5".
                                String selectedDate = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                                et_deadline.setText(selectedDate);


                            }
                        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        // Sets the same date the constructor already received.
                        datePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                        datePickerDialog.show();
                    }
                });
                TextView done = (TextView) dialog.findViewById(R.id.btn_done);
                TextView delete = (TextView) dialog.findViewById(R.id.btn_delete);
                done.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Empty or non-numeric text makes Integer.valueOf throw
                        // NumberFormatException; the dialog then stays open and nothing is sent.
                        int count;
                        try {
                            count = Integer.valueOf(et_Max_usage.getText().toString());
                        } catch (NumberFormatException e) {
                            return;
                        }

                        // Mode 1 sends tag 213 and a circle sends tag 203; both replies are
                        // handled by one case that shows success and updates the row in the
                        // adapter.
                        if (inviteMode == 1) {
                            CouponApi.createCouponBatch(coupon.code,count,et_deadline.getText().toString(),"213");
                        } else {
                            CouponApi.createCouponsFor(circleId + "", coupon.code, count, et_deadline.getText().toString(),"203");
                        }

                        // The dialog closes as soon as the request is sent, without waiting for
                        // the reply.
                        dialog.dismiss();
                    }
                });
                // This button only closes the dialog; it sends no request.
                delete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                Switch sw=(Switch)dialog.findViewById(R.id.sw_invitecode_status);
                // The switch is on when the coupon is not disabled.
                if(coupon.disabled){
                    sw.setChecked(false);
                }else{
                    sw.setChecked(true);
                }
                // The listener is attached after setChecked, so setting the initial state sends no
                // request; only a user toggle does.
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        // Every branch uses tag 214, whose reply shows errorMessage and reloads the
                        // list.
                        if(isChecked){
                            // Turning the switch on calls deleteCoupon or revokeCoupon, and
                            // turning it off calls disableCoupon or redeemCoupon, chosen by mode.
                            if (inviteMode == 1) {
                                CouponApi.deleteCoupon(coupon.code,"214");
                            } else {
                                CouponApi.revokeCoupon(circleId + "",coupon.code,"214");
                            }
                        }else{
                            if (inviteMode == 1) {
                                CouponApi.disableCoupon(coupon.code, "214");
                            } else {
                                CouponApi.redeemCoupon(circleId + "", coupon.code, "214");
                            }
                        }

                    }
                });
                // This dialog is not kept in the dialog field, so no reply dismisses it.
                dialog.show();
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_manage_invite_code, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed here with no action.
            return true;
        }
        if (id == android.R.id.home) {
            // There is no return after finish, so the other id checks still run; none match, and
            // the method ends in the super call.
            finish();
        }

        // The create dialog pre-fills its deadline with today's date in the system format.
        if (id == R.id.create_invite_code) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_create_invitecode);
            dialog.setTitle(this.getString(R.string.invitecode_create));
            final EditText et_deadline = (EditText) dialog.findViewById(R.id.et_deadline);
            final EditText ed_count = (EditText) dialog.findViewById(R.id.ed_count);
            Date date = new Date(System.currentTimeMillis());
            et_deadline.setText(TimeFormatter.getSystemDateFormat(this).format(date));
            et_deadline.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar c = Calendar.getInstance();
                    c.setTimeInMillis(System.currentTimeMillis());
                    DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    try {
                        Date currentDate = formatter.parse(et_deadline.getText().toString());
                        c.setTime(currentDate);
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    DatePickerDialog datePickerDialog = new DatePickerDialog(ManageInviteCodeActivity.this, new DatePickerDialog.OnDateSetListener() {

                        public void onDateSet(DatePicker view, int year,
                                              int monthOfYear, int dayOfMonth) {

                            String selectedDate = (year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);

                            et_deadline.setText(selectedDate);


                        }
                    }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
                    datePickerDialog.show();
                }
            });
            TextView done = (TextView) dialog.findViewById(R.id.btn_done);
            TextView cancel = (TextView) dialog.findViewById(R.id.btn_cancel);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int count;
                    // Empty or non-numeric text leaves the dialog open and sends nothing.
                    try {
                        count = Integer.valueOf(ed_count.getText().toString());
                    } catch (NumberFormatException e) {
                        return;
                    }

                    // Mode 1 sends tag 211 and a circle sends tag 201; both replies only reload
                    // the list.
                    if (inviteMode == 1) {
                        CouponApi.createCoupons(count,et_deadline.getText().toString(),"211");
                    } else {
                        CouponApi.addCouponCount(circleId + "",
                                count, et_deadline.getText().toString(),"201");
                    }

                    dialog.dismiss();
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        }

        // This dialog is stored in the dialog field so that the tag 217 reply can close it;
        // opening it again replaces the stored reference.
        if (id == R.id.enter_invite_code) {
            final Dialog dialog = new Dialog(this);
            dialog.setContentView(R.layout.dialog_enter_simple_string);
            dialog.setTitle(R.string.invitecode_use);
            Button done = (Button) dialog.findViewById(R.id.btn_done);
            Button cancel = (Button) dialog.findViewById(R.id.btn_cancel);
            final EditText codeString = (EditText) dialog.findViewById(R.id.et_string);
            codeString.setHint(R.string.invitecode_enter_hint);
            final ProgressBar bar=(ProgressBar)dialog.findViewById(R.id.pb_loading);
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog's progress bar is never hidden again; it disappears when the 217
                    // reply dismisses the dialog.
                    bar.setVisibility(View.VISIBLE);
                    // The text is sent as typed, even when it is empty.
                    CouponApi.fetchCoupon(codeString.getText().toString(), "217");
                }
            });
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
            this.dialog=dialog;
        }

        // Every path except the settings item returns the superclass result, even when an item was
        // handled here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void handleResponse(int action, ApiResponse response) {
        // A failed network status skips all per-tag handling, so after a failed list load the
        // progress bar stays visible.
        if(response.networkStatus != 200) {
            showNetworkError(response.networkStatus);
        } else {
        // statusCode is only checked for the 203 and 213 replies; the other cases act whatever its
        // value.
        int status= response.statusCode;
        switch (action) {
            case 201:
            case 211:
                loadInviteCodes();
                break;
            // Nothing in this class sends 202, 212 or 204; they are handled the same way as the
            // switch reply 214.
            case 202:
            case 214:
            case 212:
            case 204:
                showMessage(response.errorMessage, 3500);
                loadInviteCodes();
                break;
            case 203:
            case 213:
                if(status==200)
                {
                    showMessage(getString(R.string.status_success),3500);
                    // The reply object itself is cast to Coupon. adapter is set at this point
                    // because the edit dialog can only be opened from a row of a loaded list.
                    adapter.updateInviteCode((Coupon)response);
                }
                else
                {
                    showMessage(response.errorMessage,3500);
                }

                break;
            case 205:
            case 215:
                // If the reply is not a CouponList, the current adapter stays in place, but the
                // progress bar is still hidden.
                if(response instanceof CouponList){

                    CouponList list=(CouponList)response;
                    // Each reload builds a new adapter that replaces the previous one.
                    adapter = new InviteCodeAdapter(ManageInviteCodeActivity.this, list.coupons);
                    listView.setAdapter(adapter);
                }
                progressBar.setVisibility(View.GONE);

                break;
            case 217:

                // The field is null if the enter-code dialog was never opened in this activity
                // instance.
                if(dialog!=null){
                    dialog.dismiss();
                }
                // The errorMessage is shown whatever the status code is.
                showMessage(response.errorMessage, Toast.LENGTH_SHORT);

                break;
            default:
                break;

        }
        }
    }

    @Override
    protected final void registerReceivers() {
        // Tags 200, 206, 210 and 216 are registered but reach the default case in handleResponse,
        // which ignores them.
        super.receiver = new TBReceiver(this);
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("200");
        mIntentFilter.addAction("201");
        mIntentFilter.addAction("202");
        mIntentFilter.addAction("203");
        mIntentFilter.addAction("204");
        mIntentFilter.addAction("205");
        mIntentFilter.addAction("206");
        mIntentFilter.addAction("210");
        mIntentFilter.addAction("211");
        mIntentFilter.addAction("212");
        mIntentFilter.addAction("213");
        mIntentFilter.addAction("214");
        mIntentFilter.addAction("215");
        mIntentFilter.addAction("216");
        mIntentFilter.addAction("217");
        registerReceiver(this.receiver, mIntentFilter);
    }

    /**
     * The method is static and reads only the static mode and circle id; its tag picks the 215 or
     * 205 reply case that rebuilds the adapter.
     */
    private static void loadInviteCodes() {
        if (inviteMode == 1) {
            CouponApi.loadCoupons("215");
        } else {
            CouponApi.loadCouponsByOwner(circleId + "", "205");
        }
    }

}
