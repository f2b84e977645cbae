/*
 * Shows an account's header figures (total position, available funds, cash value, buying power,
 * total and day P&L) above a position/order pager built by PositionPagerAdapter. onResume fills
 * the static tradeAccount, creates the main-thread handler, registers with TradeExchange as an
 * AccountObserver and connects tradeController. onPause disconnects, unregisters, stops the
 * controller and cancels the timer. The summary, position and account-update callbacks post
 * runnables to that handler, and those runnables write the package-private view fields. A daemon
 * Timer posts timeout notices until PositionListUpdateRunnable or PnlRefreshRunnable cancels it.
 */
package com.alvobex.Fragments;

import android.app.Dialog;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alvobex.trade.exchange.TradeExchange;
import com.alvobex.trade.listener.AccountObserver;
import com.app.trading.AccountSummary;
import com.app.trading.Contract;
import com.app.trading.OrderUpdate;
import com.app.trading.Quote;
import com.app.trading.TradeKey;
import com.app.trading.portfolio.PortfolioManager;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.View.SlidingTabs.SlidingTabLayout;
import com.alvobex.network.ApiResponse;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Timer;

public final class AccountPositionFragment extends TBBaseFragment implements AccountObserver {

    /**
     * Static, so one account is shared by every instance and is read by PositionPagerAdapter when
     * it builds each page's arguments. onCreateView's "Account" argument overwrites it, then
     * onResume, then again onConnected.
     */
    static TradeKey tradeAccount;
    private static final String[] unitSuffixes = new String[]{"", "K", "M", "G", "T"};
    private static final DecimalFormat amountFormat = new DecimalFormat("#,##0.#");
    TextView totalPnlText, dayPnlText, totalPnlPercentText, dayPnlPercentText;
    Handler handler;
    Timer refreshTimer;
    private View rootView;
    private TextView totalPositionText;
    TextView availableFundText;
    TextView buyingPowerText;
    TextView initFundText;
    private TextView exchangeTypeText;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTabs;
    private TradeExchange tradeController;
    private View headerView;
    Dialog tradePasswordDialog = null;

    /**
     * Scales an amount by powers of 1000 and appends the matching suffix, with grouping commas and
     * at most one decimal. For 1,234,567, log10 is about 6.09; divided by 3 that is 2.03, so the
     * index is 2 and 1.234567 formats as "1.2", giving "1.2M". 999 stays "999" and 1000 becomes
     * "1K".
     */
    static String formatAmount(double amount) {
        int base = 1000;
        // the index is clamped to the available suffixes
        int symbolIndex = Math.max(Math.min((int) (Math.log10(amount) / Math.log10(base)), unitSuffixes.length - 1), 0);
        // Zero gives log10 of -Infinity, which casts to Integer.MIN_VALUE. A negative amount gives
        // NaN, which casts to 0. Both clamp to index 0, so they print unscaled with no suffix.
        // Amounts of 10^15 and above stay at "T", so 1e16 prints "10,000T".
        String formattedDouble = amountFormat.format(amount / Math.pow(base, symbolIndex));
        return formattedDouble + unitSuffixes[symbolIndex];
    }

    @Override
    protected final void onNetworkResult(int dataTag, ApiResponse response) {
        // Tags 250 and 251, the same strings initViews registers as broadcast actions, both ask
        // tradeController for the account position again. Any other tag is ignored.
        switch (dataTag) {
            case 250:
            case 251:
                tradeController.getAccountPosition();
                break;
            default:
                break;
        }
    }

    @Override
    protected final void initViews() {
        // The receiver goes into the inherited receiver field and is registered on the activity
        // for the two actions "250" and "251".
        receiver = new TBReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("250");
        filter.addAction("251");

        activity.registerReceiver(receiver, filter);
    }

    @Override
    public final void onStart() {
        super.onStart();
        ((ToolbarActivity) getActivity()).setToolbarTitle(R.string.action_navi_my_position);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.setHasOptionsMenu(true);

        // When an "Account" argument is present, it seeds tradeAccount before the pager adapter
        // exists. Without it, the previous static value stays until onResume replaces it.
        if ((getArguments() != null) && (getArguments().getSerializable("Account") != null)) {
            tradeAccount = (TradeKey) getArguments().getSerializable("Account");
        }
        rootView = inflater.inflate(R.layout.fragment_account_position, container, false);
        android.support.v4.app.c.d(getActivity());
        // Initialize the ViewPager and set an adapter
        PositionPagerAdapter pagerAdapter = new PositionPagerAdapter(getChildFragmentManager(), getActivity());
        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);

        // Give the SlidingTabLayout the ViewPager
        slidingTabs = (SlidingTabLayout) rootView.findViewById(R.id.sliding_tabs);
        slidingTabs.setEqualWidthTabs(true);
        slidingTabs.setViewPager(viewPager);

        rootView.findViewById(R.id.linearLayout);
        headerView = rootView.findViewById(R.id.header_account);
        exchangeTypeText = (TextView) headerView.findViewById(R.id.tv_exchange_type);
        rootView.findViewById(R.id.pb_loading);
        totalPnlText = (TextView) headerView.findViewById(R.id.title_total_pnl);
        dayPnlText = (TextView) headerView.findViewById(R.id.title_day_pnl);
        totalPnlPercentText = (TextView) headerView.findViewById(R.id.title_total_pnl_percent);
        dayPnlPercentText = (TextView) headerView.findViewById(R.id.title_day_pnl_percent);
        totalPositionText = (TextView) headerView.findViewById(R.id.tv_total_position);
        availableFundText = (TextView) headerView.findViewById(R.id.tv_available_fund);
        buyingPowerText = (TextView) headerView.findViewById(R.id.tv_buying_power);
        initFundText = (TextView) headerView.findViewById(R.id.tv_init_fund);

        return rootView;
    }

    @Override
    public final void onResume() {
        super.onResume();
        getActivity().invalidateOptionsMenu();
        // The handler is created once on the main thread and reused across resumes. It has to
        // exist before addObserver below, because every data callback posts to it.
        if (handler == null) {
            handler = new Handler();
        }
        tradeAccount = android.support.v4.app.c.a(getContext());
        // On every resume, the account's third field is overwritten with the signed-in user's id
        // before connecting.
        tradeAccount.third = TBApplication.getCurrentUser().userId;
        tradeController = android.support.v4.app.c.b(getActivity(), tradeAccount.fourth);
        // Registering before connect lets callbacks caused by this connection, such as
        // onConnected, reach this fragment.
        TradeExchange.addObserver(this);
        tradeController.connect(tradeAccount);
        // A "simulate" account zeroes the portfolio and header, and swaps in ExchangeAccountFragment
        // while none was chosen there (no prefix stored); any other account starts a refresh timer.
        if (tradeAccount.fourth.equals("simulate")) {
            if (tradeAccount.first == null)
                this.replaceContentFragment();
            PortfolioManager.reset();
            resetValues();
            exchangeTypeText.setVisibility(View.VISIBLE);
            exchangeTypeText.setText(getString(R.string.open_exchange_hint));
        } else {
            exchangeTypeText.setVisibility(View.INVISIBLE);
            // Daemon timer: the first RefreshTimerTask runs after 15 s, then one runs every 60 s,
            // each posting a timeout toast, until data arrival cancels it.
            refreshTimer = new Timer(true);
            refreshTimer.schedule(new RefreshTimerTask(this), 15000, 60 * 1000);
        }
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Removing the observer keeps callbacks from posting view updates while paused. The null
        // check covers a fragment that never scheduled a timer.
        tradeController.disconnect();
        TradeExchange.removeObserver(this);
        tradeController.stop();
        if (refreshTimer != null) {
            refreshTimer.cancel();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
    }

    // set or change search or actions in ActionBar
    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first stops earlier items from appearing next to this fragment's inflated menu.
        menu.clear();
        inflater.inflate(R.menu.menu_person_portfolio, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Items are taken by position, so the menu resource must list unbind first and logout
        // second. A simulate account hides unbind and leaves logout as inflated. Any other account
        // shows unbind and hides logout.
        MenuItem unbindItem = menu.getItem(0);
        MenuItem logoutItem = menu.getItem(1);
        if (tradeAccount.fourth.equals("simulate")) {
            unbindItem.setVisible(false);
        } else {
            unbindItem.setVisible(true);
            logoutItem.setVisible(false);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.unbind_account:
                tradeController.modifyOrder(TBApplication.getCurrentUser().userId, tradeAccount.second);
                break;
            case R.id.logout:
                // Disconnects before swapping in ExchangeAccountFragment. onPause still runs its
                // own teardown as this fragment leaves.
                tradeController.disconnect();
                this.replaceContentFragment();
                break;
            default:
                break;
        }
        // True is returned for every item, unknown ids included, so each selection is reported as
        // handled.
        return true;
    }

    @Override
    public final void onConnected() {
        // A subscription is requested only if TradeExchange reports a live connection. The
        // controller's account then replaces tradeAccount, and the password prompt is queued 500
        // ms later.
        if (TradeExchange.isConnected()) {
            tradeController.subscribeAccount();
        }
        android.support.v4.app.c.a(getContext(), tradeController.getAccount());
        tradeAccount = tradeController.getAccount();
        handler.postDelayed(new ShowTradePasswordRunnable(this), 500);
    }

    @Override
    public final void onError(final int type) {
        switch (type) {
            // Only type 16 gives feedback, a long "invalid account" toast. Every other type is
            // dropped.
            case 16:
                Toast.makeText(getActivity(), getActivity().getString(R.string.invaild_account), Toast.LENGTH_LONG).show();
                break;
            default:
                break;
        }
    }

    @Override
    public final void onSynced() {
        // Clears the header and drops the connection, then passes c.a a new TradeKey whose fourth
        // value is "simulate" before switching to ExchangeAccountFragment.
        resetValues();
        tradeController.disconnect();
        TradeKey account = new TradeKey();
        account.fourth = "simulate";
        android.support.v4.app.c.a(getContext(), account);
        this.replaceContentFragment();
    }

    @Override
    public final void onAccountSummary(AccountSummary summary) {
        // Posting with zero delay moves the view update onto the handler's main thread, whichever
        // thread delivers the callback.
        handler.postDelayed(new BalanceUpdateRunnable(this, summary), 0);
    }

    @Override
    public final void onPositionsUpdate(ArrayList<Contract> account) {
        // Same hand-off as onAccountSummary. The list reference itself is handed to the runnable.
        handler.postDelayed(new PositionListUpdateRunnable(this, account), 0);
    }

    @Override
    public final void onAccountUpdate(Quote account) {
        // A P&L refresh is queued only when PortfolioManager.applyUpdate returns true for this
        // quote. AccountUpdateRunnable is posted for every quote.
        if (PortfolioManager.applyUpdate(account))
            handler.postDelayed(new PnlRefreshRunnable(this), 0);
        handler.postDelayed(new AccountUpdateRunnable(this, account), 0);
    }

    @Override
    public final void onOrderUpdate(OrderUpdate orderState) {
    }

    @Override
    public final void onOpenOrders(ArrayList<OrderUpdate> orders) {
    }

    @Override
    public final void onMarketDataUpdate(final String tickID, final String price) {
    }

    @Override
    public final void onStateChanged(int state) {
        // State 2 requests the account summary, whose reply returns through onAccountSummary.
        // Other states are ignored.
        switch (state) {
            case 2:
                tradeController.getAccountSummary();
                break;
            default:
                break;
        }
    }

    final synchronized void updateTotalPosition() {
        // Shows the portfolio's current market value through formatAmount, so 25,300 becomes
        // "25.3K".
        totalPositionText.setText(formatAmount(Double.valueOf(PortfolioManager.calcMarketValue())));
    }

    private void resetValues() {
        totalPositionText.setText("0");
        availableFundText.setText("0");
        buyingPowerText.setText("0");
        initFundText.setText("0");
        resetPnlViews();
    }

    /**
     * Picks a colour by sign: positive and negative values take colorValueUp and colorValueDown,
     * swapped when c.d returns 0 for this context. Zero, and NaN, fall through to text_grey. It
     * needs an attached context, because getContext() is dereferenced.
     */
    int getPnlColor(double value) {
        int greenColor = 0;
        int redColor = 0;

        boolean isRed = android.support.v4.app.c.d(getContext()) == 0;

        if (isRed) {
            greenColor = getContext().getResources().getColor(R.color.colorValueDown);
            redColor = getContext().getResources().getColor(R.color.colorValueUp);
        } else {
            greenColor = getContext().getResources().getColor(R.color.colorValueUp);
            redColor = getContext().getResources().getColor(R.color.colorValueDown);
        }

        return value > 0 ? greenColor : value < 0 ? redColor : getContext().getResources().getColor(R.color.text_grey);
    }

    /**
     * Writes zero texts into all four P&L views and colours each with getPnlColor(0), which is
     * text_grey.
     */
    final void resetPnlViews() {
        totalPnlText.setText("0.00");
        dayPnlText.setText("0.00");
        totalPnlPercentText.setText("0.00%");
        dayPnlPercentText.setText("0.00%");

        totalPnlText.setTextColor(getPnlColor(0.00));
        dayPnlText.setTextColor(getPnlColor(0.00));
        totalPnlPercentText.setTextColor(getPnlColor(0.00));
        dayPnlPercentText.setTextColor(getPnlColor(0.00));
    }

    /**
     * Forces the soft keyboard hidden, then replaces the contents of fragment_container with a new
     * ExchangeAccountFragment. Because commit is asynchronous, the code after this call in
     * onResume still runs against this fragment's views.
     */
    private void replaceContentFragment() {
        this.getActivity().getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ExchangeAccountFragment fragment = new ExchangeAccountFragment();
        getFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Done-button handler for the trade-password dialog. The fragment is kept only for its
     * activity, used for toasts and c.h.
     */
    static final class TradePasswordDoneListener implements View.OnClickListener {
        private AccountPositionFragment fragment;
        private EditText passwordInput;
        private EditText confirmInput;
        private Dialog dialog;

        TradePasswordDoneListener(AccountPositionFragment fragment, EditText passwordInput, EditText confirmInput, Dialog dialog) {
            this.fragment = fragment;
            this.passwordInput = passwordInput;
            this.confirmInput = confirmInput;
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            String password = passwordInput.getText().toString();
            String confirm = confirmInput.getText().toString();

            if ((password != null) && (confirm != null)) {
                // Length is checked before equality. "123" in both fields gets the digit error,
                // "1234"/"1243" gets the mismatch message, and "1234"/"1234" reaches c.h, the
                // success toast and dismissal.
                if (password.length() != 4) {
                    Toast.makeText(fragment.getActivity(), R.string.trade_password_digit_error, Toast.LENGTH_LONG).show();
                } else if (password.equals(confirm)) {
                    android.support.v4.app.c.h(fragment.getActivity(), password);
                    Toast.makeText(fragment.getActivity(), R.string.trade_password_has_set, Toast.LENGTH_LONG).show();
                    // Dismissing does not clear fragment.tradePasswordDialog, which
                    // ShowTradePasswordRunnable checks before opening another dialog.
                    dialog.dismiss();
                } else {
                    Toast.makeText(fragment.getActivity(), R.string.pwd_not_match, Toast.LENGTH_LONG).show();
                }
            }

        }
    }

    /**
     * Cancel dismisses the dialog without saving anything.
     */
    static final class TradePasswordCancelListener implements View.OnClickListener {
        private Dialog dialog;

        TradePasswordCancelListener(AccountPositionFragment fragment, Dialog dialog) {
            this.dialog = dialog;
        }

        @Override
        public final void onClick(View view) {
            dialog.dismiss();
        }
    }
}
