package com.alvobex.Fragments;

import android.app.Dialog;
import android.view.View;

/**
 * Cancel button: closes the dialog without storing a password.
 */
final class AccountPositionFragment$2 implements View.OnClickListener {
    private Dialog dialog;

    AccountPositionFragment$2(AccountPositionFragment fragment, Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
