/*
 * Runs on the daemon timer thread and hands a NetworkTimeoutRunnable to the fragment's main-thread
 * handler, because views cannot be touched here.
 */
package com.alvobex.Fragments;

import java.util.TimerTask;

public final class RefreshTimerTask extends TimerTask {

    private AccountPositionFragment fragment;

    public RefreshTimerTask(AccountPositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        fragment.handler.postDelayed(new NetworkTimeoutRunnable(fragment), 0);
    }
}
