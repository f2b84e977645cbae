/*
 * Lets the user add, change or delete a price alert for the stock passed in the arguments under
 * "stock", while showing its live price. A number picker fills the lower and upper bound fields as
 * a percentage band around the latest price, through static fields shared with
 * PickerScrollListener. Between onResume and onPause the fragment is registered with
 * MarketDataManager, whose callbacks store the new quote, switch the buttons between add and
 * modify/delete modes, and post PriceUpdateTask to redraw the price.
 */
package com.alvobex.Fragments;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.market.listener.AlertAddListener;
import com.market.listener.AlertUpdateListener;
import com.market.listener.ResultListener;
import com.stock.marketdata.MarketDataManager;
import com.market.portfolio.Instrument;
import com.alvobex.View.TBNumberPicker;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;

import java.text.DecimalFormat;
import java.util.Map;

public final class StockAlertFragment extends TBBaseFragment implements ResultListener, AlertAddListener, AlertUpdateListener {
    private TextView stockNameView;
    private TextView companyView;
    private TextView priceView;
    /**
     * Static and shared by all instances; it is set only between onResume and onPause, and
     * onStockUpdated posts a redraw only while it is set.
     */
    private static Handler handler;
    /**
     * Static so PickerScrollListener can reach the fields and the price without a fragment
     * reference; volatile so each write is visible to whichever thread reads it next.
     */
    static volatile EditText priceAboveField;
    static volatile EditText priceBelowField;
    static volatile double currentPrice;
    private View rootView;
    private Button doneButton;
    private Button cancelButton;
    private TextView currentAlertView;

    DecimalFormat priceFormat = new DecimalFormat("#.####");
    TBNumberPicker picker;
    Instrument stock;

    /**
     * Set to 5 when the view is created to seed the picker, then overwritten with the picker's
     * value on each PriceUpdateTask run.
     */
    int pickerValue;

    @Override
    protected void onNetworkResult(int what, final ApiResponse in) {
        // Responses with any status other than HTTP 200 are ignored.
        if (in.networkStatus == 200) {


            switch (what) {
                case 115:
                    // Builds a model Instrument from the response data, and its text replaces the
                    // company name taken from the arguments.
                    com.alvobex.model.Instrument ins = new com.alvobex.model.Instrument(in.getDataObject());
                    companyView.setText("(" +ins.text + ")");

                    break;

                default:
                    break;
            }

        }

    }

    @Override
    protected void initViews() {
        receiver = new TBReceiver(this);
        IntentFilter intentFilter = new IntentFilter();
        // Listens for action "115", the same code that onNetworkResult handles.
        intentFilter.addAction("115");

        activity.registerReceiver(receiver, intentFilter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setHasOptionsMenu(false);
        // The argument must be present and be an Instrument, or the cast or the later field reads
        // throw.
        stock = (Instrument) getArguments().get("stock");
        rootView = inflater.inflate(R.layout.fragment_stockriver_alert, container,
                false);
        priceAboveField = (EditText) rootView.findViewById(R.id.et_stockriver_alert_price_above);
        priceBelowField = (EditText) rootView.findViewById(R.id.et_stockriver_alert_below_price);
        currentAlertView = (TextView) rootView.findViewById(R.id.tv_current_alert);

        picker = (TBNumberPicker) rootView.findViewById(R.id.numberPicker_stockriver);


        stockNameView = (TextView) rootView.findViewById(R.id.tv_stockriver_stockname);
        stockNameView.setText(stock.symbol);
        companyView = (TextView) rootView.findViewById(R.id.tv_stockriver_company);
        companyView.setText("(" + stock.text + ")");
        priceView = (TextView) rootView.findViewById(R.id.tv_stockriver_price);
        // The picker runs from 1 to 100 percent and starts at 5.
        pickerValue = 5;
        picker.setMaxValue(100);
        picker.setMinValue(1);
        picker.setValue(pickerValue);

        picker.setOnScrollListener(new PickerScrollListener(StockAlertFragment.this));


        doneButton = (Button) rootView.findViewById(R.id.btn_setalert_done);
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                double priceBelow, priceAbove;
                try {
                    // An empty or non-numeric field throws NumberFormatException, which shows the
                    // invalid-price toast and stops the click.
                    priceBelow = Double.valueOf(priceBelowField.getText().toString());
                    priceAbove =  Double.valueOf(priceAboveField.getText().toString());

                }
                catch(NumberFormatException ex) {
                    showToast(getString(R.string.invalid_alert_price), Toast.LENGTH_LONG);
                    return;
                }

                // Rejects a range whose bounds are both zero or equal, e.g. 50 and 50; 47.50 and
                // 52.50 pass.
                if (priceBelow == 0 && priceAbove == 0 || priceBelow == priceAbove ) {

                    showToast(getString(R.string.invalid_alert_price), Toast.LENGTH_LONG);
                    return;
                }

                Map<String, Object> params = c.a();
                params.put("stockCode",
                        stock.symbol);
                params.put("price_low",priceBelow);
                params.put("price_high",priceAbove);

                c.a("股票河详情界面", "设置股票价格警告", params);

                // The result is not checked here; the labels change only when onAlertAdded or
                // onAlertDeleted is called.
                MarketDataManager.getInstance(getActivity()).updateQuoteRange(stock, priceBelow, priceAbove);

            }
        });

        cancelButton = (Button)rootView.findViewById(R.id.btn_setalert_cancel);

        // A null bandId means no alert exists yet, so the add label shows and delete is hidden;
        // otherwise the cancel button becomes a delete button that unsubscribes the stock.
        if (stock.bandId == null) {
            doneButton.setText(getResources().getString(R.string.add_alert));
            cancelButton.setVisibility(View.GONE);
        }
        else {
            doneButton.setText(getResources().getString(R.string.modify_alert));
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setText(getResources().getString(R.string.delete_alert));
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketDataManager.getInstance(getActivity()).unsubscribeQuote(stock);
                }
            });
        }


        // Runs after the block above and overrides its labels and visibility; an empty bandId
        // counts as no alert here, so it ends in add mode with the button hidden even though the
        // delete listener was attached.
        if (stock.bandId != null && stock.bandId.length() > 0) {
            currentAlertView.setText(stock.upperLimit + " - " + stock.lowerLimit);
            doneButton.setText(getString(R.string.modify_alert));
            cancelButton.setText(getString(R.string.delete_alert));
            cancelButton.setVisibility(View.VISIBLE);
        }
        else {
            doneButton.setText(getString(R.string.add_alert));
            cancelButton.setText(getString(R.string.cancel));
            cancelButton.setVisibility(View.GONE);
        }

        return rootView;
    }



    @Override
    public void onResume() {
        super.onResume();

        if (handler == null) {
            // Created in onResume, which runs on the main thread, so tasks posted to it may update
            // views.
            handler = new Handler();
        }


        // Listeners are registered before connect so callbacks have a target as soon as the
        // connection opens.
        MarketDataManager.getInstance(getActivity()).setQuoteListener(this);
        MarketDataManager.getInstance(getActivity()).addObserver(this);
        MarketDataManager.getInstance(getActivity()).setConnectionListener(this);
        MarketDataManager.getInstance(getActivity()).connect();

    }

    @Override
    public void onPause() {
        super.onPause();

        // Clearing the handler stops onStockUpdated from posting redraws while the fragment is
        // paused.
        handler = null;

        MarketDataManager.getInstance(getActivity()).setQuoteListener(null);
        MarketDataManager.getInstance(getActivity()).removeObserver(this);
        MarketDataManager.getInstance(getActivity()).setConnectionListener(null);

        MarketDataManager.getInstance(getActivity()).disconnect();
    }



    @Override
    public void onAlertDeleted(boolean deleted) {
        if (deleted) {
                // With bandId cleared, the fragment is back in add mode, matching the labels set
                // below.
                stock.bandId = null;
                showToast(getString(R.string.delete_alert_success), Toast.LENGTH_LONG);
                currentAlertView.setText("0.00 - 0.00");
                doneButton.setText(getString(R.string.add_alert));
                cancelButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAlertAdded(Instrument stock) {

        // A null instrument means the add failed; otherwise its bandId is kept and the buttons
        // switch to modify and delete.
        if (stock != null) {
            this.stock.bandId = stock.bandId;

            showToast(getString(R.string.add_alert_success), Toast.LENGTH_LONG);
            currentAlertView.setText(stock.upperLimit + " - " + stock.lowerLimit);
            doneButton.setText(getString(R.string.modify_alert));
            cancelButton.setText(getString(R.string.delete_alert));
            cancelButton.setVisibility(View.VISIBLE);
            // Attached here because a fragment created without a bandId never set a delete
            // listener.
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MarketDataManager.getInstance(getActivity()).unsubscribeQuote(StockAlertFragment.this.stock);
                }
            });
        }
        else {
            showToast(getString(R.string.add_alert_fail), Toast.LENGTH_LONG);
        }

    }

    @Override
    public void onResult(int action) {

        // Only action 1 subscribes the stock's quote; any other value is ignored.
        if (action == 1) {
            MarketDataManager.getInstance(getActivity()).subscribeQuote(StockAlertFragment.this.stock);
        }
    }

    @Override
    public void onStockUpdated(Instrument stock) {

        this.stock.quote = stock.quote;
        // Stored in the static price so the next picker scroll builds its band from this quote.
        this.currentPrice = this.stock.quote.pnl;
        // The handler is copied to a local so that an onPause nulling the field between the check
        // and the post cannot cause a null dereference.
        Handler h = handler;
        if (h != null) {
            // A zero delay still queues the task, so the labels are updated on the handler's
            // thread rather than the caller's.
            h.postDelayed(new PriceUpdateTask(this, stockNameView, priceView), 0);
        }
    }




}
