/*
 * Drives the app's trading screens end to end under Robolectric, against a broker server and a
 * price table that keeps moving, and checks both what the screens show and what the broker
 * recorded. Each test first opens accounts or portfolios on the broker. It then logs in through
 * AppDriver and reaches the account overview, either by binding a broker account or through the
 * drawer's portfolio market. Helpers find the fragment in the main container, its child pages and
 * list rows, and they fill and submit the order form. Prices and pushes arrive asynchronously, so
 * most screen checks are polled with AppDriver.waitFor, while values already settled are asserted
 * directly.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.drawer;
import static com.alvobex.jobs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.alvobex.Activity.FollowMeSeries.ManageOrderActivity;
import com.alvobex.Activity.FollowMeSeries.PortfolioActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.SimpleWebViewActivity;
import com.alvobex.Fragments.AccountPositionFragment;
import com.alvobex.Fragments.ExchangeAccountFragment;
import com.alvobex.Fragments.list.OrderListFragment;
import com.alvobex.Fragments.list.PositionListFragment;
import com.alvobex.Fragments.list.StrategyMarketFragment;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.stubs.BrokerServerStub;
import com.alvobex.stubs.PortfolioRoutes;
import com.alvobex.stubs.PriceTable;
import com.app.db.PortfolioDao;
import com.app.trading.OrderUpdate;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Trading: broker account, account overview, orders, portfolios; then their rules. */
@RunWith(AppTestRunner.class)
public class TradingJobsTest {
    /**
     * Made anew by setUp for every test and stopped by tearDown; broker and prices are taken from
     * its standIns.
     */
    private AppDriver app;
    private BrokerServerStub broker;
    private PriceTable prices;
    /**
     * Set by each test when it logs in; shown() reads the fragment container from it, so it must
     * be assigned before shown is called.
     */
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        // Registers the user that every test logs in with; broker and prices are shared with the
        // app, so the test can seed accounts and read the same quotes the screens use.
        app = new AppDriver();
        app.account("tom@example.com", "secret1");
        broker = app.standIns.broker;
        prices = app.standIns.prices;
    }

    @After
    public void tearDown() {
        // Stops the driver so that nothing from one test carries into the next.
        app.stop();
    }

    /**
     * Polls until the main container holds a fragment of the given type, then looks it up again
     * and casts it; another fragment in the container keeps the wait going rather than failing the
     * cast.
     */
    private <T extends Fragment> T shown(Class<T> type) throws Exception {
        AppDriver.waitFor(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)));
        return type.cast(home.getSupportFragmentManager().findFragmentById(R.id.fragment_container));
    }

    /**
     * Returns the first attached child fragment of that type, such as the position or order list
     * inside the overview, and fails with an AssertionError if none is attached.
     */
    private static <T extends Fragment> T page(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type);
    }

    /** Logs in and binds the broker account on the exchange page the account screen opens with. */
    private AccountPositionFragment bind(String account) throws Exception {
        // The account is typed only after the exchange page is shown and its loading view has left
        // the GONE state; the method returns the overview fragment that a successful binding
        // shows.
        home = app.logIn("tom@example.com", "secret1");
        View page = shown(ExchangeAccountFragment.class).getView();
        AppDriver.waitFor(() -> page.findViewById(R.id.pb_loading).getVisibility() != View.GONE);
        ((EditText) page.findViewById(R.id.et_account)).setText(account);
        page.findViewById(R.id.btn_done).performClick();
        return shown(AccountPositionFragment.class);
    }

    /**
     * Builds the order fields that the broker's place() takes; price is left out when null, as
     * every market order here passes.
     */
    private Map<String, String> order(String symbol, String action, int quantity, String type, String price) {
        Map<String, String> form = new HashMap<>();
        form.put("symbol", symbol);
        form.put("action", action);
        form.put("totalQuantity", String.valueOf(quantity));
        form.put("orderType", type);
        if (price != null) {
            form.put("price", price);
        }
        return form;
    }

    /**
     * Every list page here uses the same listView id, so this serves positions, orders and the
     * portfolio market alike.
     */
    private static ListView list(Fragment page) {
        return (ListView) page.getView().findViewById(R.id.listView);
    }

    /**
     * Waits until the adapter has a row at that zero-based index (count > row), clicks it and
     * returns the order screen that the click opens.
     */
    private ManageOrderActivity tap(Fragment page, int row) throws Exception {
        ListView list = list(page);
        AppDriver.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > row);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
        return app.next(ManageOrderActivity.class);
    }

    /** Fills the order form and sends it. */
    private static void send(ManageOrderActivity screen, int direction, int type, String quantity, String limit) {
        ((RadioGroup) screen.findViewById(R.id.rg_direction)).check(direction);
        ((RadioGroup) screen.findViewById(R.id.rg_order_type)).check(type);
        ((EditText) screen.findViewById(R.id.et_quantity)).setText(quantity);
        ((EditText) screen.findViewById(R.id.et_limit_price)).setText(limit);
        // Direction and order type are chosen by radio id, and a market order passes an empty
        // limit; time in force is never set here, so a test that needs IOC checks it before
        // calling this.
        screen.findViewById(R.id.btn_submit).performClick();
    }

    /** An amount as the account header shows it. */
    static String amount(double value) {
        // Picks a power of a thousand from the magnitude, clamped to 0..4. For 20000, log10 is
        // about 4.30, and divided by 3 that is 1.43, truncated to 1, so 20000 / 1000 prints as
        // "20" plus "K". Below 1000 the scale is 0, and zero or negative values also end at 0,
        // since log10 gives negative infinity or NaN and the cast or the clamp brings that to 0.
        int scale = Math.max(0, Math.min((int) (Math.log10(value) / 3), 4));
        // The pattern keeps at most one decimal, so 1234567 at scale 2 becomes 1.234567 and prints
        // as "1.2M".
        return new DecimalFormat("#,##0.#").format(value / Math.pow(1000, scale)) + new String[]{"", "K", "M", "G", "T"}[scale];
    }

    /**
     * Simulation shows the overview with the open-exchange hint and leaves it in place. After
     * logout, the broker page reporting a sent application returns 2001 and closes. An unknown
     * account only raises the invalid-account toast. A known one binds, after which the broker
     * holds the mapping ",U100" and the header shows 20000 as "20K".
     */
    @Test
    public void bindAccountOrSimulate() throws Exception {
        broker.openAccount("U100", 20000);
        home = app.logIn("tom@example.com", "secret1");
        shown(ExchangeAccountFragment.class).getView().findViewById(R.id.btn_enter_simulate).performClick();
        AccountPositionFragment simulated = shown(AccountPositionFragment.class);
        AppDriver.idle();
        assertEquals(home.getString(R.string.open_exchange_hint), text(simulated.getView(), R.id.tv_exchange_type));
        // Still the same instance after idling, so the simulated overview was not replaced.
        assertTrue(shown(AccountPositionFragment.class) == simulated);
        home.onMenuItemClick(new RoboMenuItem(R.id.logout));
        View page = shown(ExchangeAccountFragment.class).getView();
        // the broker's page says when an account application was sent
        page.findViewById(R.id.btn_open_broker).performClick();
        SimpleWebViewActivity web = app.next(SimpleWebViewActivity.class);
        WebView site = (WebView) web.findViewById(R.id.webView);
        // Calls the page-finished callback directly with the URL the broker page reaches after
        // sending an application.
        Shadows.shadowOf(site).getWebViewClient().onPageFinished(site, "http://www.brokers.example/mobile/brokerSent");
        assertEquals(2001, Shadows.shadowOf(web).getResultCode());
        assertTrue(web.isFinishing());
        ((EditText) page.findViewById(R.id.et_account)).setText("U999");
        page.findViewById(R.id.btn_done).performClick();
        AppDriver.waitFor(() -> home.getString(R.string.invaild_account).equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.et_account)).setText("U100");
        page.findViewById(R.id.btn_done).performClick();
        View overview = shown(AccountPositionFragment.class).getView();
        assertEquals(",U100", broker.mappings.values().iterator().next());
        AppDriver.waitFor(() -> text(overview, R.id.tv_available_fund).equals("20K"));
    }

    /**
     * The AAPL buy happens before binding, so the overview must load it. After the password
     * prompt, the header shows the cash and the position's cost. A limit order placed only on the
     * broker must still reach the order list and lower available funds by 10 shares at 1.00.
     */
    @Test
    public void accountOverview() throws Exception {
        BrokerServerStub.Account account = broker.openAccount("U200", 50000);
        broker.place(account, order("AAPL", "BUY", 100, "MKT", null));
        AccountPositionFragment overview = bind("U200");
        AppDriver.waitFor(() -> { // the prompt comes half a second after the account connects
            // Advances the main looper 100 ms per poll so that the delayed prompt gets run.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            return ShadowDialog.getLatestDialog() != null;
        });
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(R.id.et_new_password)).setText("1234");
        ((EditText) password.findViewById(R.id.et_confirm_password)).setText("1234");
        password.findViewById(R.id.btn_done).performClick();
        assertEquals("1234", android.support.v4.app.c.j(home));
        View header = overview.getView();
        // Cash is read at each poll, so the header is compared with the broker's value after the
        // AAPL purchase.
        AppDriver.waitFor(() -> text(header, R.id.tv_init_fund).equals(amount(account.cash)));
        assertEquals(amount(100 * account.positions.get("AAPL").avgPrice), text(header, R.id.tv_total_position));
        ListView positions = list(page(overview, PositionListFragment.class));
        AppDriver.waitFor(() -> positions.getAdapter().getCount() == 1);
        assertEquals("100", text(positions.getAdapter().getView(0, null, positions), R.id.tv_position_num));
        // an order sent from elsewhere shows up through the push
        broker.place(account, order("MSFT", "BUY", 10, "LMT", "1.00"));
        ListView orders = list(page(overview, OrderListFragment.class));
        AppDriver.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        assertEquals("MSFT", text(orders.getAdapter().getView(0, null, orders), R.id.tv_symbol_name));
        AppDriver.waitFor(() -> text(header, R.id.tv_available_fund).equals(amount(account.cash - 10)));
    }

    /**
     * Trades from the list rows: selling 40 of 100 leaves 60, and a buy limit of 5 at 1.50 becomes
     * the third order, index 2. Changing it to 8 cancels it and adds a fourth order, and
     * cancelling that one empties the order list.
     */
    @Test
    public void placeChangeAndCancelOrders() throws Exception {
        BrokerServerStub.Account account = broker.openAccount("U300", 100000);
        broker.place(account, order("AAPL", "BUY", 100, "MKT", null));
        AccountPositionFragment overview = bind("U300");
        ManageOrderActivity screen = tap(page(overview, PositionListFragment.class), 0);
        send(screen, R.id.rb_sell, R.id.rb_market, "40", "");
        AppDriver.waitFor(screen::isFinishing);
        assertEquals(60, account.positions.get("AAPL").quantity);
        ListView rows = list(page(overview, PositionListFragment.class));
        AppDriver.waitFor(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tv_position_num).equals("60"));
        screen = tap(page(overview, PositionListFragment.class), 0);
        send(screen, R.id.rb_buy, R.id.rb_limit, "5", "1.50");
        AppDriver.waitFor(screen::isFinishing);
        BrokerServerStub.Order placed = account.orders.get(2);
        assertEquals(1.5, placed.limit, 0);
        assertEquals("Submitted", placed.status);
        // change: the open order is replaced by one with the new quantity
        screen = tap(page(overview, OrderListFragment.class), 0);
        // The change form opens with the order's limit, shown as "1.5" for 1.50.
        assertEquals("1.5", text(screen.getWindow().getDecorView(), R.id.et_limit_price));
        send(screen, R.id.rb_buy, R.id.rb_limit, "8", "1.50");
        AppDriver.waitFor(() -> account.orders.size() == 4 && placed.status.equals("Cancelled"));
        assertEquals(8, account.orders.get(3).quantity);
        // cancel
        ListView orders = list(page(overview, OrderListFragment.class));
        // The row must be the replacement, whose orderId 4 goes with the fourth recorded order at
        // index 3.
        AppDriver.waitFor(() -> orders.getAdapter().getCount() == 1 && ((OrderUpdate) orders.getAdapter().getItem(0)).orderId == 4);
        screen = tap(page(overview, OrderListFragment.class), 0);
        screen.findViewById(R.id.btn_cancel_order).performClick();
        AppDriver.waitFor(() -> account.orders.get(3).status.equals("Cancelled"));
        AppDriver.waitFor(() -> orders.getAdapter().getCount() == 0);
    }

    /**
     * Two holdings bought at the broker's average prices: the header must show their cost, the
     * total P&L against that cost with its percentage, and the day P&L against each previous
     * close.
     */
    @Test
    public void pnlAndMarketValueSums() throws Exception {
        BrokerServerStub.Account account = broker.openAccount("U400", 100000);
        broker.place(account, order("AAPL", "BUY", 100, "MKT", null));
        broker.place(account, order("MSFT", "BUY", 50, "MKT", null));
        double aapl = account.positions.get("AAPL").avgPrice, msft = account.positions.get("MSFT").avgPrice;
        View header = bind("U400").getView();
        // market value: what the positions cost; total P&L: against that cost; day P&L: against the previous close
        AppDriver.waitFor(() -> text(header, R.id.tv_total_position).equals(amount(100 * aapl + 50 * msft)));
        // Quotes are fetched again on every poll because prices keep moving. With averages 10 and
        // 20 and quotes 11 and 19, total P&L is 100×1 + 50×(−1) = "50.00" and the percent is 50 /
        // 2000 × 100 = "2.50%". String.format uses the default locale.
        AppDriver.waitFor(() -> {
            PriceTable.Quote a = prices.quote("AAPL"), m = prices.quote("MSFT");
            double total = 100 * (a.price - aapl) + 50 * (m.price - msft);
            double day = 100 * (a.price - a.prevClose) + 50 * (m.price - m.prevClose);
            return text(header, R.id.title_total_pnl).equals(String.format("%.2f", total))
                    && text(header, R.id.title_total_pnl_percent).equals(String.format("%.2f", total / (100 * aapl + 50 * msft) * 100) + "%")
                    && text(header, R.id.title_day_pnl).equals(String.format("%.2f", day));
        });
    }

    /**
     * A buy limit set one cent under a rising quote first rests as submitted and then fills. An
     * IOC limit at 1.00 is cancelled without any fill.
     */
    @Test
    public void limitOrderRestsUntilThePriceComesAndIocCancels() throws Exception {
        BrokerServerStub.Account account = broker.openAccount("U500", 100000);
        broker.place(account, order("KO", "BUY", 10, "MKT", null));
        AccountPositionFragment overview = bind("U500");
        ListView orders = list(page(overview, OrderListFragment.class));
        double start = prices.quote("KO").price;
        // Once the quote is above its start, the limit below the current price cannot fill
        // straight away, so the row can be seen as submitted before it turns to filled.
        AppDriver.waitFor(() -> prices.quote("KO").price > start); // rising: within three moves it is back below
        ManageOrderActivity screen = tap(page(overview, PositionListFragment.class), 0);
        send(screen, R.id.rb_buy, R.id.rb_limit, "10", String.valueOf(prices.quote("KO").price - 0.01));
        AppDriver.waitFor(() -> orders.getAdapter().getCount() == 1);
        assertEquals(home.getString(R.string.order_status_submitted), text(orders.getAdapter().getView(0, null, orders), R.id.tv_trade_status));
        assertEquals(home.getString(R.string.order_type_limit), text(orders.getAdapter().getView(0, null, orders), R.id.tv_type));
        AppDriver.waitFor(() -> home.getString(R.string.order_status_filled).equals(text(orders.getAdapter().getView(0, null, orders), R.id.tv_trade_status)));
        // The first buy of 10 plus this fill of 10 gives 20.
        assertEquals(20, account.positions.get("KO").quantity);
        screen = tap(page(overview, PositionListFragment.class), 0);
        ((RadioGroup) screen.findViewById(R.id.rg_tif)).check(R.id.rb_ioc);
        // The test expects the broker to cancel this IOC order, the third at index 2, with nothing
        // filled, so the holding stays at 20.
        send(screen, R.id.rb_buy, R.id.rb_limit, "10", "1.00");
        AppDriver.waitFor(screen::isFinishing);
        assertEquals("Cancelled", account.orders.get(2).status);
        AppDriver.waitFor(() -> orders.getAdapter().getCount() == 0);
        assertEquals(20, account.positions.get("KO").quantity);
    }

    /**
     * With 3000 cash, a market buy of 1000 GE is refused with code 201 in the toast. The form
     * stays open and the broker keeps the order as Inactive. Reopening that row titles the form as
     * a re-order, and its buy of 5 goes through: 10 + 5 = 15.
     */
    @Test
    public void rejectedOrderIsKeptInactiveToOrderAgain() throws Exception {
        BrokerServerStub.Account account = broker.openAccount("U600", 3000);
        broker.place(account, order("GE", "BUY", 10, "MKT", null));
        AccountPositionFragment overview = bind("U600");
        ManageOrderActivity screen = tap(page(overview, PositionListFragment.class), 0);
        send(screen, R.id.rb_buy, R.id.rb_market, "1000", "");
        AppDriver.waitFor(() -> (home.getString(R.string.order_failed) + " (201)").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!screen.isFinishing());
        assertEquals("Inactive", account.orders.get(1).status);
        app.back(screen);
        ListView orders = list(page(overview, OrderListFragment.class));
        AppDriver.waitFor(() -> orders.getAdapter() != null && orders.getAdapter().getCount() == 1);
        assertEquals(home.getString(R.string.order_status_inactive), text(orders.getAdapter().getView(0, null, orders), R.id.tv_trade_status));
        screen = tap(page(overview, OrderListFragment.class), 0);
        assertEquals(home.getString(R.string.re_order), screen.getToolbar().getTitle().toString());
        send(screen, R.id.rb_buy, R.id.rb_market, "5", "");
        AppDriver.waitFor(screen::isFinishing);
        assertEquals(15, account.positions.get("GE").quantity);
    }

    /**
     * Two signals make one closed IBM trade with P&L (sold − bought) × 100, shown rounded to two
     * places. A P&L of 123.456 gives 12345.6, rounded to 12346, then "123.46"; an even 50 prints
     * as "50.0".
     */
    @Test
    public void followPortfolios() throws Exception {
        PortfolioRoutes routes = app.standIns.market.portfolios;
        PortfolioRoutes.Portfolio momentum = routes.create("Momentum", "ib");
        routes.signal(momentum, "IBM", "BUY", 100);
        double bought = prices.quote("IBM").price;
        // Waits for a new quote so that the sell happens at another price than the buy.
        AppDriver.waitFor(() -> prices.quote("IBM").price != bought);
        double sold = prices.quote("IBM").price;
        routes.signal(momentum, "IBM", "SELL", 100);
        double pnl = sold * 100 - bought * 100;
        home = app.logIn("tom@example.com", "secret1");
        drawer(home, R.id.action_navi_strategy_market);
        ListView list = list(shown(StrategyMarketFragment.class));
        AppDriver.waitFor(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        PortfolioActivity screen = app.next(PortfolioActivity.class);
        View root = screen.getWindow().getDecorView();
        assertEquals(String.valueOf(Math.round(pnl * 100) / 100.0), text(root, R.id.tv_pnl_total));
        RecyclerView records = (RecyclerView) screen.findViewById(R.id.scrollableview);
        // Three records are expected after the two signals.
        AppDriver.waitFor(() -> records.getAdapter() != null && records.getAdapter().getItemCount() == 3);
        CheckBox follow = (CheckBox) screen.findViewById(R.id.checkBox);
        follow.performClick();
        // Following must reach the broker's follow list for this user.
        AppDriver.waitFor(() -> broker.followed("IB", "tom@example.com").contains(momentum.id));
        AppDriver.idle();
        assertTrue(follow.isChecked());
        app.back(screen);
        // After returning to home, the market row must report the portfolio as followed.
        app.reshow(home);
        AppDriver.waitFor(() -> text(list.getAdapter().getView(0, null, list), R.id.follow).equals(home.getString(R.string.has_followed)));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        screen = app.next(PortfolioActivity.class);
        CheckBox again = (CheckBox) screen.findViewById(R.id.checkBox);
        assertTrue(again.isChecked());
        again.performClick();
        // Unfollowing must both change the label and remove the portfolio from PortfolioDao, and
        // the broker's list for the user must end up empty.
        AppDriver.waitFor(() -> home.getString(R.string.not_followed).equals(again.getText().toString()) && !PortfolioDao.hasPortfolio(momentum.id));
        assertTrue(broker.followed("ib", "tom@example.com").isEmpty());
    }
}
