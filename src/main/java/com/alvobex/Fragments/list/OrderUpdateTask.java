/*
 * Runs on the OrderListFragment's handler to apply one order update to its adapter. The empty
 * notice is set from the adapter's count as it stands before updateOrder is applied, and nothing
 * happens while the adapter is still null.
 */
package com.alvobex.Fragments.list;

import android.view.View;

import com.app.trading.OrderUpdate;
import com.alvobex.alvobex.R;

final class OrderUpdateTask implements Runnable {

    private OrderListFragment fragment;
    private OrderUpdate update;

    OrderUpdateTask(OrderListFragment fragment,OrderUpdate update) {
        this.fragment = fragment;
        this.update = update;
    }

    @Override
    public void run() {
        if (fragment.orderAdapter != null) {
            if (fragment.orderAdapter.getCount() == 0) {
                fragment.noticeView.setVisibility(View.VISIBLE);
                fragment.noticeView.setText(fragment.getString(R.string.no_order));
            }
            else
                fragment.noticeView.setVisibility(View.GONE);
            fragment.orderAdapter.updateOrder(update);
        }
    }
}
