/*
 * Delivers a positions batch to PositionListFragment on its handler. It first ends the
 * pull-to-refresh state, then hands the list to showPositions, which refills the adapter.
 */
package com.alvobex.Fragments.list;

import com.app.trading.Contract;

import java.util.ArrayList;

final class PositionListUpdateTask implements Runnable {

    private PositionListFragment fragment;
    private ArrayList<Contract> list;

    PositionListUpdateTask(PositionListFragment fragment,ArrayList<Contract> list) {
        this.fragment = fragment;
        this.list = list;
    }

    @Override
    public void run() {
        fragment.refreshView.onRefreshComplete();
        fragment.showPositions(list);
    }
}
