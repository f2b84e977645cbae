/*
 * Rebuilds the P&L header from PortfolioManager on the handler after onAccountUpdate reports a
 * changed portfolio. Total and day gain appear as two-decimal amounts and as percentages, and
 * getPnlColor colours them by sign.
 */
package com.alvobex.Fragments;

import android.content.Context;

import com.app.trading.portfolio.PortfolioManager;

final class PnlRefreshRunnable implements Runnable {
    private AccountPositionFragment fragment;

    PnlRefreshRunnable(AccountPositionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        // Data has arrived, so the timeout timer is stopped first, even when the fragment has lost
        // its context.
        if (fragment.refreshTimer != null)
            fragment.refreshTimer.cancel();
        Context context = fragment.getContext();
        // A detached fragment has no context, and getPnlColor needs one, so the views are left
        // alone.
        if (context != null && context.getResources() != null) {
            double marketValue = PortfolioManager.calcMarketValue();
            double totalPnl = PortfolioManager.calcUnrealizedGain();
            double dayPnl = PortfolioManager.calcDailyGain();

            fragment.totalPnlText.setText(String.format("%.2f", totalPnl));
            fragment.dayPnlText.setText(String.format("%.2f", dayPnl));
            // Gain divided by current market value, e.g. 50 on 1000 -> "5.00%"; with nothing held,
            // "0.00%". Only the absolute texts are recoloured below.
            fragment.totalPnlPercentText.setText(String.format("%.2f", marketValue == 0 ? 0 : totalPnl / marketValue * 100) + "%");
            fragment.dayPnlPercentText.setText(String.format("%.2f", marketValue == 0 ? 0 : dayPnl / marketValue * 100) + "%");
            fragment.totalPnlText.setTextColor(fragment.getPnlColor(totalPnl));
            fragment.dayPnlText.setTextColor(fragment.getPnlColor(dayPnl));
        }
    }
}
