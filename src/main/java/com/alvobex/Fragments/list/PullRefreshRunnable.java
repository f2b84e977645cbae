/*
 * Ends the pull-to-refresh animation of its owner's refreshView;
 * PullRefreshListFragment.startRefresh posts it to that view.
 */
package com.alvobex.Fragments.list;

final class PullRefreshRunnable implements Runnable {
    private PullRefreshListFragment owner;

    PullRefreshRunnable(PullRefreshListFragment listFragment) {
        owner = listFragment;
    }

    @Override
    public final void run() {
        owner.refreshView.onRefreshComplete();
    }
}
