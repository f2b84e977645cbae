/*
 * Posted by RefreshTimerTask each time the timer fires. While the fragment is attached, it shows a
 * network-timeout toast and zeroes the P&L texts.
 */
package com.alvobex.Fragments;

import android.widget.Toast;

import com.alvobex.alvobex.R;

final class NetworkTimeoutRunnable implements Runnable {
    private AccountPositionFragment fragment;

    NetworkTimeoutRunnable(AccountPositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        if (fragment.getActivity() != null) {
            Toast.makeText(fragment.getActivity(), R.string.network_error_timeout, Toast.LENGTH_LONG).show();
            fragment.resetPnlViews();
        }
    }
}
