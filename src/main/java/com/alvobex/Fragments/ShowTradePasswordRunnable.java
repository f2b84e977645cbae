/*
 * Shows the set-trade-password dialog 500 ms after onConnected posts this runnable. The done and
 * cancel buttons get TradePasswordDoneListener and TradePasswordCancelListener, which validate and
 * save the entry or just dismiss.
 */
package com.alvobex.Fragments;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;

import com.alvobex.alvobex.R;

final class ShowTradePasswordRunnable implements Runnable {
    private AccountPositionFragment fragment;

    ShowTradePasswordRunnable(AccountPositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Opens only while the fragment is attached, c.j returns null for its activity, and no
        // dialog has been recorded on the fragment yet.
        if (fragment.getActivity() != null && android.support.v4.app.c.j(fragment.getActivity()) == null && fragment.tradePasswordDialog == null) {
            Dialog dialog = new Dialog(fragment.getActivity());
            dialog.setContentView(R.layout.dialog_set_trade_password);
            dialog.setTitle(R.string.trade_passeord_title);
            Button doneBtn = (Button) dialog.findViewById(R.id.btn_done);
            Button cancelBtn = (Button) dialog.findViewById(R.id.btn_cancel);
            EditText passwordInput = (EditText) dialog.findViewById(R.id.et_new_password);
            EditText confirmInput = (EditText) dialog.findViewById(R.id.et_confirm_password);

            doneBtn.setOnClickListener(new AccountPositionFragment.TradePasswordDoneListener(fragment, passwordInput, confirmInput, dialog));
            cancelBtn.setOnClickListener(new AccountPositionFragment.TradePasswordCancelListener(fragment, dialog));

            dialog.show();
            // Recording the dialog after show keeps repeated onConnected posts from stacking a
            // second one.
            fragment.tradePasswordDialog = dialog;
        }
    }
}
