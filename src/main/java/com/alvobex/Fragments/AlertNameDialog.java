/*
 * Shows a dialog with one text field, prefilled from setText and titled from setTitle, and hands
 * the entered text to a TextConfirmListener when OK is pressed. The setters only store values, and
 * onCreateDialog reads them while building the dialog, so they need to be called before the dialog
 * is shown.
 */
package com.alvobex.Fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;
import android.widget.EditText;

public final class AlertNameDialog extends DialogFragment {
    String title;
    private String text;
    TextConfirmListener listener;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Declared final so the anonymous OK handler can capture it and read its text when the
        // button is pressed.
        final EditText input = new EditText(getActivity());
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        input.setLayoutParams(lp);
        input.setText(text);
        input.requestFocus();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setView(input);
        builder.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no listener set, OK just closes the dialog and the entered text is
                        // dropped.
                        if (listener != null) {
                            listener.onTextConfirmed(input.getText().toString());

                        }
                    }});

        // A null listener means Cancel only dismisses the dialog and notifies nobody.
        builder.setNegativeButton(android.R.string.cancel, null);

        return builder.create();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * @param listener
     *            the listener to set
     */
    public void setListener(TextConfirmListener listener) {
        this.listener = listener;
    }

}
