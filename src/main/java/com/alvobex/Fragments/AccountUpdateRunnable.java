/*
 * Holds the fragment and one Quote from onAccountUpdate, which posts one for every quote. Its run
 * method changes neither.
 */
package com.alvobex.Fragments;

import com.app.trading.Quote;

final class AccountUpdateRunnable implements Runnable {
    private AccountPositionFragment fragment;
    private Quote account;

    AccountUpdateRunnable(AccountPositionFragment fragment, Quote account) {
        this.fragment = fragment;
        this.account = account;
    }

    @Override
    public final void run() {
    }
}
