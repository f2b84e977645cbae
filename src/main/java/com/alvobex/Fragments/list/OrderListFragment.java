/*
 * Shows open orders in a list and keeps them current from the trading connection. onCreateView
 * resolves a TradeKey and a TradeExchange client before the base views are built. onResume
 * registers the fragment as an AccountObserver and onPause removes it, so callbacks are handled
 * between the two. onOpenOrders swaps in a new adapter on the list view's thread and toggles the
 * empty notice, while onOrderUpdate posts an OrderUpdateTask to the handler to patch a single
 * order. loadData asks the client for open orders, and tapping a row opens ManageOrderActivity
 * with that order.
 */
package com.alvobex.Fragments.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alvobex.trade.exchange.TradeExchange;
import com.alvobex.trade.listener.AccountObserver;
import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderRequest;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;
import com.app.trading.TradeKey;
import com.alvobex.Activity.FollowMeSeries.ManageOrderActivity;
import com.alvobex.trade.adapter.OrderSymbolAdapter;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public final class OrderListFragment extends PullRefreshListFragment implements
AccountObserver {

    private TradeKey userInfo;
    private TradeExchange messageClient;
    /**
     * This is package-visible so OrderUpdateTask can read and update it. It stays null until the
     * first onOpenOrders batch.
     */
    OrderSymbolAdapter orderAdapter;
    /**
     * This is created lazily in onResume. onOrderUpdate posts to it without a null check, so it
     * relies on onResume having run first.
     */
    private Handler handler = null;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Both lookups run before super.onCreateView, so messageClient is set before the views
        // exist and before any refresh gesture can reach loadData.
        this.userInfo = android.support.v4.app.c.a(getActivity());
        this.messageClient = android.support.v4.app.c.b(getActivity(), userInfo.fourth);
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return rootView;
    }

    @Override
    public final void onResume() {
        // Registering before super.onResume means callbacks can arrive while the rest of this
        // method is still running.
        TradeExchange.addObserver(this);
        super.onResume();
        if (handler == null)
            handler = new Handler();
        // This is set on every resume and replaces the previous click listener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                Intent intent = new Intent(getActivity(),ManageOrderActivity.class);
                // The status and the OrderRequest both come from the same adapter item at the
                // tapped position.
                String status = ((OrderUpdate)orderAdapter.getItem(position)).status;

                OrderRequest data = new OrderRequest(((OrderUpdate)orderAdapter.getItem(position)));
                // An "Inactive" order, compared without regard to case, opens in mode 0 with a
                // re-order title. Every other status opens in mode 2.
                if(status.equalsIgnoreCase("Inactive")){
                    intent.putExtra("order_mode", 0);
                    intent.putExtra("title", getString(R.string.re_order));
                }
                else{
                    intent.putExtra("order_mode", 2);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("order_data",data);
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public final void onPause() {
        super.onPause();
        TradeExchange.removeObserver(this);
    }

    @Override
    public final void onConnected() {

    }

    @Override
    public final void onError(int errorCode) {

    }

    @Override
    public final void onMarketDataUpdate(String token, String quote) {
    }

    @Override
    public final void onOrderUpdate(OrderUpdate order) {
        // A zero delay still queues the task, so the adapter change runs on the handler's thread
        // instead of the caller's.
        handler.postDelayed(new OrderUpdateTask(this,order), 0);
    }

    @Override
    public final void onSynced() {

    }

    @Override
    public final void onAccountSummary(AccountSummary summary) {

    }

    @Override
    public final void onPositionsUpdate(ArrayList<Contract> positions) {

    }

    @Override
    public final void onAccountUpdate(Quote summary) {

    }

    @Override
    public final void onStateChanged(int stateCode) {

    }

    @Override
    public final void onOpenOrders(final ArrayList<OrderUpdate> orders) {
        // Posting to the list view makes the adapter and view changes run on the UI thread,
        // whatever thread delivered the batch.
        listView.post(new Runnable(){
            public void run() {
                if (orderAdapter != null) {
                    orderAdapter = null;
                }
                // Each batch builds a fresh adapter rather than updating the old one, so the list
                // shows exactly the orders in this call.
                orderAdapter = new OrderSymbolAdapter(getActivity(), orders);
                listView.setAdapter(orderAdapter);
                loadingBar.setVisibility(View.GONE);
                startRefresh();
                // An empty batch shows the notice with the no-order text; any other size hides it.
                if (orders.size() == 0) {
                    noticeView.setVisibility(View.VISIBLE);
                    noticeView.setText(getString(R.string.no_order));
                }
                else
                    noticeView.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected final void onNetworkResult(int responseId,
                                         ApiResponse response) {

    }

    @Override
    protected final void initViews() {

    }

    @Override
    protected final int getHeaderLayout() {
        return R.layout.header_order_list;
    }

    @Override
    protected final void loadData() {
        // Nothing comes back from this call; the list is filled only when onOpenOrders runs.
        messageClient.getOpenOrders();
    }
}
