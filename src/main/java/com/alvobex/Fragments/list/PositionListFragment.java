/*
 * Lists account positions and keeps them current. onResume obtains the TradeKey and the
 * TradeExchange client, registers the fragment as an AccountObserver and installs a fresh
 * PositionSymbolAdapter; onPause unregisters it. Position batches arrive through onPositionsUpdate
 * and quote changes through onAccountUpdate. Each is posted to the handler as a task that calls
 * back into showPositions or the adapter. loadData, and response ids 250 and 251 in
 * onNetworkResult, all end in getAccountPosition.
 */
package com.alvobex.Fragments.list;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.view.View;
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
import com.alvobex.Fragments.TBBaseFragment;
import com.alvobex.trade.adapter.PositionSymbolAdapter;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

import java.util.ArrayList;

public final class PositionListFragment extends PullRefreshListFragment implements AccountObserver {

    private TradeKey userInfo;
    private TradeExchange messageClient;
    /**
     * This is package-visible so PositionUpdateTask can push quotes into it.
     */
    PositionSymbolAdapter positionAdapter;
    private Handler handler = null;

    @Override
    public final void onResume() {
        // These are looked up again on every resume rather than once at creation.
        this.userInfo = android.support.v4.app.c.a(getContext());
        this.messageClient = android.support.v4.app.c.b(getContext(),userInfo.fourth);
        TradeExchange.addObserver(this);
        super.onResume();
        if(handler == null)
            handler = new Handler();
        // A new, empty adapter is installed on each resume, so positions shown before the pause
        // are gone until the next batch arrives.
        positionAdapter = new PositionSymbolAdapter(getActivity());
        listView.setAdapter(positionAdapter);
    }

    @Override
    public final void onPause() {
        super.onPause();
        TradeExchange.removeObserver(this);
    }

    @Override
    public final void onConnected() {}

    @Override
    public final void onError(int errorCode) {

    }

    @Override
    public final void onMarketDataUpdate(String symbol, String quote) {

    }

    @Override
    public final void onOrderUpdate(OrderUpdate order) {

    }

    @Override
    public final void onSynced() {}

    @Override
    public final void onAccountSummary(AccountSummary summary) {

    }

    @Override
    public final void onPositionsUpdate(ArrayList<Contract> positions) {
        // The zero delay still defers the work to the handler's queue. PositionListUpdateTask then
        // ends the refresh and calls showPositions.
        handler.postDelayed(new PositionListUpdateTask(this,positions), 0);
    }

    @Override
    public final void onAccountUpdate(Quote quote) {
        handler.postDelayed(new PositionUpdateTask(this,quote), 0);
    }

    @Override
    public final void onStateChanged(int stateCode) {

    }

    @Override
    public final void onOpenOrders(ArrayList<OrderUpdate> orders) {

    }

    @Override
    protected final void onNetworkResult(int responseId, ApiResponse response) {

        // Ids 250 and 251 match the action strings registered in initViews. Either one requests
        // positions again, and every other id is ignored.
        switch(responseId){
            case 250:
            case 251:{
                messageClient.getAccountPosition();
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected final void initViews() {
        // The receiver is registered on the activity for the two actions that onNetworkResult acts
        // on.
        receiver = new TBReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("250");
        intentFilter.addAction("251");
        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected final int getHeaderLayout() {
        return R.layout.header_position_list;
    }

    @Override
    protected final void loadData() {
        messageClient.getAccountPosition();
    }

    /**
     * This is synchronized on the fragment. It feeds the batch to the adapter, reattaches the
     * adapter, replaces the click listener and hides the loading bar.
     */
    synchronized void showPositions(ArrayList<Contract> positions) {

        positionAdapter.updatePositions(positions);
        listView.setAdapter(positionAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // Each tap wraps the Contract at that position in an OrderRequest and opens
                // ManageOrderActivity in mode 1. The order list uses modes 0 and 2 instead.
                OrderRequest data = new OrderRequest(((Contract)positionAdapter.getItem(position)));
                Intent intent = new Intent(getActivity(),ManageOrderActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                intent.putExtra("order_data", data);
                intent.putExtra("order_mode", 1);
                getActivity().startActivity(intent);
            }
        });
        loadingBar.setVisibility(View.GONE);
    }
}
