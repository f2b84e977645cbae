/*
 * Lets the user bind or log into a broker account, or enter simulation, then replaces itself with
 * AccountPositionFragment. `onStart` subscribes a TradeExchange for the current user, and while
 * resumed the fragment is a TradeExchange observer. A result with key 9 carries the account
 * mapping that `showAccount` uses to switch between bind mode (0, editable input) and login mode
 * (1, fixed bound account). Confirm sends a login in bind mode, or passes the bound TradeKey on
 * and leaves in login mode. Any market-data update also builds a TradeKey and leaves.
 */
package com.alvobex.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.c;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.alvobex.Activity.SimpleWebViewActivity;
import com.alvobex.trade.exchange.TradeExchange;
import com.alvobex.trade.listener.AccountObserver;
import com.alvobex.trade.listener.ResultListener;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.MappingList;
import com.app.trading.Mapping;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;
import com.app.trading.TradeKey;
import com.app.trading.api.ApiResponse;

import java.util.ArrayList;

public final class ExchangeAccountFragment extends Fragment implements AccountObserver, ResultListener {

    private Button confirmButton;
    private Button simulateButton;
    private ProgressBar progressBar;
    EditText accountInput;
    /**
     * Reassigned on each `onStart`; the confirm handler fetches its own TradeExchange instead of
     * reading this field.
     */
    private TradeExchange ibManager;
    // 0: no bound account yet, 1: bound account loaded
    int accountMode = 0;
    /**
     * Set only by `showAccount` with a non-null account, in the same call that sets `accountMode`
     * to 1. The confirm handler reads it only in that mode.
     */
    TradeKey boundAccount;

    @Override
    public final void onStart() {
        super.onStart();

        ibManager = c.b(getContext(), "ib");
        ibManager.subscribeSymbol(TBApplication.getCurrentUser().userId);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_manage_exchange, container, false);
    }

    @SuppressWarnings("Convert2Lambda")
    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        confirmButton = (Button) view.findViewById(R.id.btn_done);
        accountInput = (EditText) view.findViewById(R.id.et_account);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_loading);
        simulateButton = (Button) view.findViewById(R.id.btn_enter_simulate);

        simulateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TradeKey key = new TradeKey();
                // The simulation key has "simulate" as its fourth part and an empty first part; no
                // account input is needed.
                key.fourth = "simulate";
                key.first = "";
                c.a(getActivity(), key);

                replaceWithNextFragment();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = accountInput.getText().toString();
                // Empty input stops here with a toast; nothing is sent and the mode is unchanged.
                if (account.length() == 0) {
                    Toast.makeText(getContext(), R.string.invaild_account, Toast.LENGTH_LONG).show();
                    return;
                }

                TradeExchange ibManager = c.b(getActivity(), "ib");
                // Bind mode only sends the login and stays on this screen. The fragment leaves
                // later when `onMarketDataUpdate` calls `replaceWithNextFragment`.
                if (accountMode == 0) {
                    ibManager.login(account, TBApplication.getCurrentUser().userId);
                } else {
                    // Login mode tags the stored account with "ib" in its fourth part before
                    // passing it on and leaving.
                    boundAccount.fourth = "ib";
                    c.a(getActivity(), boundAccount);

                    replaceWithNextFragment();
                }
            }
        });

        Button openBroker = (Button) view.findViewById(R.id.btn_open_broker);
        openBroker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), SimpleWebViewActivity.class);
                String url = "http://www.brokers.example/mobile/brokerChoose";
                intent.putExtra("url", url);
                startActivityForResult(intent, 2000);
            }
        });
    }

    @Override
    public final void onResume() {
        super.onResume();
        c.a(this);
        // Added here and removed in `onPause`, so observer callbacks reach this fragment only
        // while it is resumed.
        TradeExchange.addObserver(this);
    }

    @Override
    public final void onPause() {
        super.onPause();
        c.b(this);
        TradeExchange.removeObserver(this);
    }

    @Override
    public void onConnected() {

    }

    @Override
    public void onError(int errorCode) {
        // Only this error code shows the invalid-account toast; every other code is ignored.
        if (errorCode == 90021) {
            Toast.makeText(getContext(), R.string.invaild_account, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onAccountSummary(AccountSummary accountSummary) {
    }

    @Override
    public void onPositionsUpdate(ArrayList<Contract> contracts) {
    }

    @Override
    public void onAccountUpdate(Quote quote) {
    }

    @Override
    public void onMarketDataUpdate(String key, String value) {
        // Builds a key from the update's key and value plus "ib", then leaves at once, so the
        // first update of any kind moves on.
        TradeKey tradeKey = new TradeKey(key, value, "ib");
        c.a(getContext(), tradeKey);

        replaceWithNextFragment();
    }

    @Override
    public void onSynced() {

    }

    @Override
    public void onOrderUpdate(OrderUpdate orderUpdate) {

    }

    @Override
    public void onOpenOrders(ArrayList<OrderUpdate> orderUpdates) {

    }

    @Override
    public void onStateChanged(int i) {

    }

    @Override
    public void onResult(int i, ApiResponse apiResponse) {
        switch (i) {
            // Only key 9 is handled. An empty mapping list puts the screen in bind mode; otherwise
            // the first mapping's `mappedId` is shown and any further mappings are ignored.
            case 9:
                MappingList mappingList = new MappingList(apiResponse);
                if (mappingList.getMappings().size() == 0) {
                    showAccount(null);
                } else {
                    Mapping mapping = mappingList.getMappings().get(0);
                    showAccount(mapping.mappedId);
                }
                break;
        }
    }

    @Override
    public void onRetry(int i) {

    }

    private void showAccount(String account) {
        if (account == null) {
            accountMode = 0;
            accountInput.setText("");
            accountInput.setHint(R.string.enter_exchange_account_hint);
            accountInput.setEnabled(true);
            confirmButton.setText(R.string.bind_ib_account);
        } else {
            // With "abc,123", first becomes "abc", second becomes "123" and the input shows "123".
            // Without a comma, first is empty and the whole string is second.
            String[] subs = account.split(",");
            boundAccount = new TradeKey();
            // Any other part count goes to the else branch: "a,b,c" splits into 3 parts, so second
            // becomes "a" and first stays empty.
            if (subs.length == 2) {
                boundAccount.first = subs[0];
                boundAccount.second = subs[1];

                accountInput.setText(subs[1]);
            } else {
                boundAccount.first = "";
                boundAccount.second = subs[0];

                accountInput.setText(subs[0]);
            }
            accountInput.setEnabled(false);
            accountMode = 1;
            confirmButton.setText(R.string.login);
        }
        // Hidden in both modes, since either branch means the mapping result has arrived.
        progressBar.setVisibility(View.INVISIBLE);
    }

    void replaceWithNextFragment() {
        Context context = getContext();
        // The keyboard is hidden through the input's window token before the replace, so it does
        // not stay open over the next fragment.
        IBinder token = accountInput.getWindowToken();
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(token, 0);

        AccountPositionFragment fragment = new AccountPositionFragment();
        // Replaces whatever is in `fragment_container` with a new AccountPositionFragment; this
        // fragment is not added to the back stack.
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }
}
