/*
 * Runs on the handler after each positions callback. A non-empty list refreshes the total position
 * text, a null or empty list zeroes the P&L texts, and in both cases the timeout timer is
 * cancelled.
 */
package com.alvobex.Fragments;

import java.util.ArrayList;

import com.app.trading.Contract;

final class PositionListUpdateRunnable implements Runnable {
    private AccountPositionFragment fragment;
    private ArrayList<Contract> accounts;

    PositionListUpdateRunnable(AccountPositionFragment fragment, ArrayList<Contract> position) {
        this.fragment = fragment;
        this.accounts = position;
    }

    @Override
    public final void run() {
        if ((accounts != null) && (accounts.size() != 0)) {
            fragment.updateTotalPosition();
        } else {
            fragment.resetPnlViews();
        }
        if (fragment.refreshTimer != null)
            fragment.refreshTimer.cancel();
    }
}
