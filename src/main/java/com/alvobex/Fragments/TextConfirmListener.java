/*
 * Callback that receives the text confirmed with OK in AlertNameDialog.
 */
package com.alvobex.Fragments;

public abstract interface TextConfirmListener {
    public abstract void onTextConfirmed(String text);
}
