/*
 * Writes three AccountSummary strings into the header on the handler thread. availableFunds,
 * totalCashValue and buyingPower each lose their "USD" text, are parsed as doubles and are
 * shortened by formatAmount.
 */
package com.alvobex.Fragments;

import com.app.trading.AccountSummary;

final class BalanceUpdateRunnable implements Runnable {
    private AccountPositionFragment fragment;
    private AccountSummary balance;


    BalanceUpdateRunnable(AccountPositionFragment context, AccountSummary balance) {
        this.fragment = context;
        this.balance = balance;
    }

    @Override
    public final void run() {
        // For example, "12345.67USD" parses to 12345.67 and shows "12.3K". A parse failure or a
        // null field stops at that line, keeps any texts already set and logs the exception.
        try {
            fragment.availableFundText.setText(
                    AccountPositionFragment.formatAmount(Double.valueOf(this.balance.availableFunds.replace("USD", "")))
            );
            fragment.initFundText.setText(
                    AccountPositionFragment.formatAmount(Double.valueOf(this.balance.totalCashValue.replace("USD", "")))
            );

            fragment.buyingPowerText.setText(
                    AccountPositionFragment.formatAmount(Double.valueOf(this.balance.buyingPower.replace("USD", "")))
            );
        } catch (Exception error) {
            error.printStackTrace();
        }
    }
}
