package com.alvobex.Fragments;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.alvobex.alvobex.R;

/**
 * Done button of the trade-password dialog.
 */
final class AccountPositionFragment$1 implements View.OnClickListener {
    private AccountPositionFragment fragment;
    private EditText passwordInput;
    private EditText confirmInput;
    private Dialog dialog;

    AccountPositionFragment$1(AccountPositionFragment fragment, EditText passwordInput, EditText confirmInput, Dialog dialog) {
        this.fragment = fragment;
        this.passwordInput = passwordInput;
        this.confirmInput = confirmInput;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        String password = passwordInput.getText().toString();
        String confirm = confirmInput.getText().toString();

        // The length is checked before the match: the password must be exactly 4 characters and
        // equal the confirmation. Only then is it stored and the dialog closed; otherwise a toast
        // appears and the dialog stays open.
        if ((password != null) && (confirm != null)) {
            if (password.length() != 4) {
                Toast.makeText(fragment.getActivity(), R.string.trade_password_digit_error, Toast.LENGTH_LONG).show();
            } else if (password.equals(confirm)) {
                android.support.v4.app.c.h(fragment.getActivity(), password);
                Toast.makeText(fragment.getActivity(), R.string.trade_password_has_set, Toast.LENGTH_LONG).show();
                dialog.dismiss();
            } else {
                Toast.makeText(fragment.getActivity(), R.string.pwd_not_match, Toast.LENGTH_LONG).show();
            }
        }

    }
}
