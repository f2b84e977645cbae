/*
 * Fills an order form from the OrderRequest in the intent, writes the edited fields back into that
 * same request on submit, and hands it to a TradeExchange to place, change or cancel. The exchange
 * is fetched and this activity registered as an observer in onResume, then unregistered in
 * onPause, so callbacks only arrive while the screen is in front. Market data for the order's
 * symbol is requested on each resume, and quotes for other symbols are ignored. Any order update
 * closes the screen, while an error keeps it open and hides the progress bar.
 */
package com.alvobex.Activity.FollowMeSeries;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.alvobex.R;
import com.alvobex.trade.exchange.TradeExchange;
import com.alvobex.trade.listener.AccountObserver;
import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderRequest;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;
import com.app.trading.TradeKey;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Places, changes or cancels one order of the bound broker account. Extras: "order_mode" (0 a new
 * order or a re-order, 1 from a position, 2 an open order, which can also be cancelled),
 * "order_data" (the OrderRequest that fills the form) and an optional "title". The symbol's live
 * quote is shown above the form (OrderDetailUpdater).
 */
public class ManageOrderActivity extends ToolbarActivity implements AccountObserver {

    /**
     * The quote views and the format are package-private, and OrderDetailUpdater is handed this
     * activity.
     */
    TextView priceView;
    TextView profitView;
    TextView buyPriceView;
    TextView sellPriceView;
    TextView highView;
    TextView lowView;
    TextView updateTimeView;
    /**
     * No grouping and two fixed decimals: 1234.5 formats as "1234.50".
     */
    DecimalFormat priceFormat = new DecimalFormat("0.00");

    /**
     * Only the value 2 changes behaviour here: the title, the visible cancel button, and
     * changeOrder instead of placeOrder. Values 0 and 1 are handled alike.
     */
    private int orderMode;
    private OrderRequest order;
    /**
     * Assigned in onResume rather than onCreate, so it is null until the first resume.
     */
    private TradeExchange exchange;
    private RadioGroup directionGroup;
    private RadioGroup typeGroup;
    private RadioGroup tifGroup;
    private EditText quantityInput;
    private EditText limitPriceInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_order);
        setupToolbar(R.drawable.btn_back);
        orderMode = getIntent().getIntExtra("order_mode", 0);
        // Required: order is dereferenced below with no null check.
        order = (OrderRequest) getIntent().getSerializableExtra("order_data");
        if (getIntent().hasExtra("title"))
            setTitle(getIntent().getStringExtra("title"));
        else
            setTitle(orderMode == 2 ? R.string.change_order : R.string.place_order);

        priceView = (TextView) findViewById(R.id.tv_price);
        profitView = (TextView) findViewById(R.id.tv_profit);
        buyPriceView = (TextView) findViewById(R.id.tv_buy_price);
        sellPriceView = (TextView) findViewById(R.id.tv_sell_price);
        highView = (TextView) findViewById(R.id.tv_high);
        lowView = (TextView) findViewById(R.id.tv_low);
        updateTimeView = (TextView) findViewById(R.id.tv_update_time);
        ((TextView) findViewById(R.id.tv_symbol)).setText(order.getSymbol() + " (" + order.getExchange() + ")");

        directionGroup = (RadioGroup) findViewById(R.id.rg_direction);
        typeGroup = (RadioGroup) findViewById(R.id.rg_order_type);
        tifGroup = (RadioGroup) findViewById(R.id.rg_tif);
        quantityInput = (EditText) findViewById(R.id.et_quantity);
        limitPriceInput = (EditText) findViewById(R.id.et_limit_price);

        // Any value other than the sell, limit or IOC constant falls back to buy, market and day.
        directionGroup.check(OrderRequest.sellSide.equals(order.getDirection()) ? R.id.rb_sell : R.id.rb_buy);
        typeGroup.check(OrderRequest.limitType.equals(order.getOrderType()) ? R.id.rb_limit : R.id.rb_market);
        tifGroup.check(OrderRequest.iocTif.equals(order.getTif()) ? R.id.rb_ioc : R.id.rb_day);
        quantityInput.setText(String.valueOf(order.getRemaining()));
        // A limit price of 0 counts as unset. The account field is then shown instead, because
        // submit keeps a limit order's price there as text.
        if (order.getLimitPrice() != 0)
            limitPriceInput.setText(String.valueOf(order.getLimitPrice()));
        else if (order.getAccount() != null)
            limitPriceInput.setText(order.getAccount());

        findViewById(R.id.btn_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        Button cancelButton = (Button) findViewById(R.id.btn_cancel_order);
        // Cancelling is offered only for an open order (mode 2).
        cancelButton.setVisibility(orderMode == 2 ? View.VISIBLE : View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The spinner is hidden again by onOrderUpdate or onError.
                findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
                exchange.cancelOrder(order.getOrderId());
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        TradeKey account = android.support.v4.app.c.a(this);
        exchange = android.support.v4.app.c.b(this, account.fourth);
        // The registration is static, so it must be undone in onPause or a paused screen would
        // keep receiving callbacks.
        TradeExchange.addObserver(this);
        // connect is called only when the exchange has no account yet, so resuming does not
        // reconnect a live session.
        if (exchange.getAccount() == null)
            exchange.connect(account);
        exchange.requestMarketData(order.getSymbol());
    }

    @Override
    protected void onPause() {
        super.onPause();
        TradeExchange.removeObserver(this);
    }

    /**
     * Sends the form: a new order, or for an open order (mode 2) the changed one.
     */
    void submit() {
        int quantity;
        try {
            // Empty text, "12.5" or a value beyond int range all throw and become 0. A negative
            // number parses, and the check below rejects both cases.
            quantity = Integer.parseInt(quantityInput.getText().toString());
        } catch (NumberFormatException e) {
            quantity = 0;
        }
        if (quantity <= 0) {
            Toast.makeText(this, R.string.invalid_quantity, Toast.LENGTH_LONG).show();
            return;
        }
        // The form is written into the same request object. A failed send therefore leaves these
        // edits in order for the next submit.
        order.setRemaining(quantity);
        order.setDirection(directionGroup.getCheckedRadioButtonId() == R.id.rb_sell ? OrderRequest.sellSide : OrderRequest.buySide);
        order.setTif(tifGroup.getCheckedRadioButtonId() == R.id.rb_ioc ? OrderRequest.iocTif : OrderRequest.dayTif);
        if (typeGroup.getCheckedRadioButtonId() == R.id.rb_limit) {
            order.setOrderType(OrderRequest.limitType);
            // AccountApi sends the price from the request's account field.
            order.setAccount(limitPriceInput.getText().toString());
        } else {
            order.setOrderType(OrderRequest.marketType);
            // Null clears a price left over from an earlier limit submit.
            order.setAccount(null);
        }
        // The spinner stays visible until the exchange answers through onOrderUpdate or onError.
        findViewById(R.id.pb_loading).setVisibility(View.VISIBLE);
        if (orderMode == 2)
            exchange.changeOrder(order);
        else
            exchange.placeOrder(order);
    }

    @Override
    public void onAccountUpdate(Quote quote) {
        // Quotes for other symbols are dropped. A match redraws the header from the quote.
        if (order.getSymbol().equals(quote.symbol))
            new OrderDetailUpdater(this, quote).run();
    }

    @Override
    public void onOrderUpdate(OrderUpdate update) {
        // The order id is not checked, so any order update counts as success and closes the
        // screen.
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
        Toast.makeText(this, R.string.order_sent, Toast.LENGTH_LONG).show();
        finish();
    }

    @Override
    public void onError(int errorCode) {
        findViewById(R.id.pb_loading).setVisibility(View.GONE);
        // Example: code 201 shows the failure text followed by " (201)". The form stays open for
        // another try.
        Toast.makeText(this, getString(R.string.order_failed) + " (" + errorCode + ")", Toast.LENGTH_LONG).show();
    }

    /**
     * The remaining observer callbacks are not used by this screen and are left empty.
     */
    @Override
    public void onConnected() {
    }

    @Override
    public void onSynced() {
    }

    @Override
    public void onAccountSummary(AccountSummary summary) {
    }

    @Override
    public void onPositionsUpdate(ArrayList<Contract> positions) {
    }

    @Override
    public void onMarketDataUpdate(String key, String value) {
    }

    @Override
    public void onOpenOrders(ArrayList<OrderUpdate> orders) {
    }

    @Override
    public void onStateChanged(int state) {
    }
}
