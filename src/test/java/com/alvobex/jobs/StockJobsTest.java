/*
 * Covers the stock screens from the home screen: search, the stock page with its live price,
 * chart, posts, watch-list dialog and chart sharing, price alerts, watch-list groups, strategy
 * suggestions and the header's rise and fall colours. setUp signs sam in and makes
 * RealtimeQuoteService bindable, so quote updates can reach the screens. search opens the watch
 * section, runs pending services and picks a result. groups opens a stock's watch-list dialog with
 * its rows loaded, and groupMenu drives the home menu's create, edit and remove dialogs. Prices in
 * app.standIns move on their own, so price checks go through showsLivePrice instead of comparing
 * single values.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.drawer;
import static com.alvobex.jobs.AppDriver.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alvobex.Activity.AddMessageActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.SearchStockActivity;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Fragments.StockAlertFragment;
import com.alvobex.Fragments.StockRiverInfoFragment;
import com.alvobex.Fragments.list.SuggestionListFragment;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.util.TimeFormatter;
import com.alvobex.stubs.PriceTable;
import com.alvobex.stubs.RestServerStub;
import com.alvobex.stubs.WatchListRoutes;
import com.alvobex.watchlist.RealtimeQuoteService;
import com.alvobex.watchlist.WatchListPageFragment;
import com.alvobex.watchlist.WatchListProvider;
import com.market.db.StockDatabase;
import com.market.portfolio.Instrument;
import com.market.portfolio.QuoteState;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/** Stocks, alerts, watch lists and suggestions, from the launcher against the stand-ins. */
@RunWith(AppTestRunner.class)
public class StockJobsTest {
    private AppDriver app;
    private MainActivity home;
    private RestServerStub.User user;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        user = app.account("sam@example.com", "secret1");
        home = app.logIn("sam@example.com", "secret1");
        app.bindable(RealtimeQuoteService.class);
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /**
     * Services are run after opening the watch section and before searching, so the section's
     * background loading has happened before a stock is picked.
     */
    private StockRiverActivity search(String query, int row) throws Exception {
        drawer(home, R.id.action_navi_my_watch);
        app.runServices();
        return app.pick(home, query, row);
    }

    /** On the stock page: the watch-list menu's dialog, its rows loaded. */
    private static ListView groups(StockRiverActivity river, int count) throws Exception {
        // The dialog's rows arrive later, so the helper waits for the expected count.
        // populateItems then builds the child views that callers reach with getChildAt.
        shadowOf(river).clickMenuItem(R.id.action_watchlist);
        AppDriver.idle();
        ListView groups = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        AppDriver.waitFor(() -> groups.getAdapter().getCount() == count);
        shadowOf(groups).populateItems();
        return groups;
    }

    /** A watch-list menu item whose dialog asks a name (or only OK when name is null). */
    private void groupMenu(int item, String name) throws Exception {
        // With name null, only OK is pressed: remove has no text field. Services run afterwards so
        // the change reaches the server and comes back.
        shadowOf(home).clickMenuItem(item);
        AppDriver.idle();
        if (name != null) {
            ((TextView) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(name);
        }
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.idle();
        app.runServices();
    }

    @Test
    public void searchStocksAndOpenOne() throws Exception {
        drawer(home, R.id.action_navi_my_watch);
        app.runServices();
        SearchStockActivity none = app.search(home, "zzzz");
        AppDriver.waitFor(() -> none.findViewById(R.id.tv_result).getVisibility() == View.VISIBLE);
        assertEquals(none.getString(R.string.cannot_find_stock), text(none, R.id.tv_result));
        app.back(none);
        StockRiverActivity river = app.pick(home, "app", 0);
        assertEquals("AAPL", text(river, R.id.tv_stockriver_stockname));
        assertEquals("(Apple Inc.)", text(river, R.id.tv_stockriver_company));
    }

    /**
     * Up to four decimals with no trailing zeros, for example 150.5 shows as "150.5", not
     * "150.5000".
     */
    private static final DecimalFormat PRICE = new DecimalFormat("#.####");

    /** Waits until the screen shows a price the table has had for the symbol while waiting (it moves on its own). */
    private void showsLivePrice(String symbol, DecimalFormat format, Callable<String> shown) throws Exception {
        // Every price the table had while waiting is kept, because the screen may show a value the
        // table has already moved past. Matching any of them avoids that race. With format null,
        // Double's own text form is used, so 150.5 gives "150.5".
        Set<String> had = new HashSet<>();
        AppDriver.waitFor(() -> {
            double price = app.standIns.prices.quote(symbol).price;
            had.add(format == null ? String.valueOf(price) : format.format(price));
            return had.contains(shown.call());
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void stockDetailLiveQuoteChartPostsWatchListAndShare() throws Exception {
        // Ann posts about GOOG before the page opens, so the stock page's post list must hold
        // exactly that one post.
        app.rest().buzz.post(app.account("ann@example.com", "secret2"), "GOOG broke out today");
        StockRiverActivity river = search("goo", 0);
        PriceTable prices = app.standIns.prices;
        TextView price = (TextView) river.findViewById(R.id.tv_stockriver_price);
        showsLivePrice("GOOG", PRICE, () -> price.getText().toString());
        AppDriver.waitFor(() -> text(river, R.id.tv_stockriver_time).equals(TimeFormatter.formatShortDate(prices.quote("GOOG").time)));
        // the chart's candles are the market's history of the period, kept in the app's cache
        Instrument goog = new Instrument("GOOG", "NASDAQ", "US");
        AppDriver.waitFor(() -> river.findViewById(R.id.pb_char_loading).getVisibility() == View.GONE);
        // Period 1 holds the 60-second candles the chart cached: 128 rows, the first of which must
        // match one of the table's last 130 candles field for field.
        List<QuoteState> cached = StockDatabase.loadPrices(goog, 1);
        assertEquals(128, cached.size());
        QuoteState first = cached.get(0);
        assertTrue(prices.candles("GOOG", 60000, 130).stream().anyMatch(c -> (long) c[0] == first.entryTime
                && c[1] == first.dayChange && c[2] == first.openPnl && c[3] == first.closePnl));
        // and the chart draws them: its picture holds candles and volume columns in the rising and falling colours
        View chart = ((ViewGroup) river.findViewById(R.id.tb_chart)).getChildAt(0);
        // The chart is drawn into a bitmap of its own size. At least 100 pixels of each of the two
        // colours must appear, which a blank or single-colour chart would fail.
        Bitmap picture = Bitmap.createBitmap(chart.getWidth(), chart.getHeight(), Bitmap.Config.ARGB_8888);
        chart.draw(new Canvas(picture));
        int[] pixels = new int[picture.getWidth() * picture.getHeight()];
        picture.getPixels(pixels, 0, picture.getWidth(), 0, 0, picture.getWidth(), picture.getHeight());
        for (int colour : new int[] {Color.parseColor("#5EB546"), Color.rgb(238, 81, 77)}) {
            assertTrue(Arrays.stream(pixels).filter(p -> p == colour).count() > 100);
        }
        river.findViewById(R.id.day).performClick();
        // The day button loads daily candles: 86,400,000 ms is 1,440 minutes, so they are cached
        // under period 1440. Their count must match the table's 128 daily candles.
        AppDriver.waitFor(() -> StockDatabase.loadPrices(goog, 1440).size() == prices.candles("GOOG", 86400000, 128).size());
        ListView posts = (ListView) river.findViewById(R.id.lv_msg);
        AppDriver.waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 1);
        // add to the default watch list
        ListView groups = groups(river, 1);
        groups.getChildAt(0).performClick();
        // The server keys watch-list stocks as exchange, then symbol, for example "NASDAQ.GOOG".
        AppDriver.waitFor(() -> app.rest().watchLists.of(user.id).get(0).stocks.containsKey("NASDAQ.GOOG"));
        // The row's checkbox is only ticked after the server round trip, so the test waits for it
        // rather than asserting at once.
        AppDriver.waitFor(() -> ((CheckBox) groups.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        // share a chart snapshot to a new post
        shadowOf(river).clickMenuItem(R.id.action_share_to_buzz);
        // Confirming the share dialog saves a chart snapshot. The new post screen gets its path,
        // and the file must not be empty.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AddMessageActivity post = app.next(AddMessageActivity.class);
        assertTrue(new File(post.getIntent().getStringExtra("ImageForShare")).length() > 0);
    }

    /** Types the band into the alert page and taps its button (done or delete). */
    private static void alert(StockRiverActivity river, String above, String below, int button) {
        ((TextView) river.findViewById(R.id.et_stockriver_alert_price_above)).setText(above);
        ((TextView) river.findViewById(R.id.et_stockriver_alert_below_price)).setText(below);
        river.findViewById(button).performClick();
    }

    @Test
    public void priceAlertsAddChangeDelete() throws Exception {
        StockRiverActivity river = search("IBM", 0);
        ((ViewPager) river.findViewById(R.id.pager)).setCurrentItem(1);
        // The user's alert map is created up front so the lookups below read the same map the
        // market code fills in, even before the first alert exists.
        Map<String, JSONObject> alerts = app.standIns.market.alerts.computeIfAbsent(user.id, k -> new HashMap<>());
        TextView current = (TextView) river.findViewById(R.id.tv_current_alert);
        alert(river, "200", "100", R.id.btn_setalert_done);
        // The current band is shown as above, then below, each with one decimal.
        AppDriver.waitFor(() -> current.getText().toString().equals("200.0 - 100.0"));
        String id = alerts.get("US.NYSE.IBM").getString("id");
        alert(river, "210", "90", R.id.btn_setalert_done);
        AppDriver.waitFor(() -> current.getText().toString().equals("210.0 - 90.0"));
        // Changing the band keeps the same alert id, so a second save updates the alert rather
        // than adding one.
        assertEquals(id, alerts.get("US.NYSE.IBM").getString("id"));
        assertEquals(210, alerts.get("US.NYSE.IBM").getDouble("priceAbove"), 0);
        river.findViewById(R.id.btn_setalert_cancel).performClick();
        // Cancel deletes the alert on the server and resets the display to zeros.
        AppDriver.waitFor(() -> current.getText().toString().equals("0.00 - 0.00"));
        assertTrue(alerts.isEmpty());
    }

    @Test
    public void watchListGroupsStocksAndLivePrices() throws Exception {
        drawer(home, R.id.action_navi_my_watch);
        // before any group arrives, there is no group to edit or remove
        shadowOf(home).clickMenuItem(R.id.edit_group_list);
        shadowOf(home).clickMenuItem(R.id.remove_group_list);
        AppDriver.idle();
        app.runServices();
        ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
        // The one group that arrives first is the default list, titled "My stocks".
        AppDriver.waitFor(() -> pager.getAdapter().getCount() == 1 && "My stocks".equals(pager.getAdapter().getPageTitle(0)));
        groupMenu(R.id.create_group_list, "Tech");
        AppDriver.waitFor(() -> pager.getAdapter().getCount() == 2);
        pager.setCurrentItem(1);
        groupMenu(R.id.edit_group_list, "Big tech");
        AppDriver.waitFor(() -> "Big tech".equals(pager.getAdapter().getPageTitle(1)));
        // a stock added to the group from its page shows there with its live price
        StockRiverActivity river = app.pick(home, "MSFT", 0);
        // Row 1 is the new group. Row 0 is the default list.
        groups(river, 2).getChildAt(1).performClick();
        AppDriver.waitFor(() -> app.rest().watchLists.of(user.id).values().stream().anyMatch(g -> g.stocks.containsKey("NASDAQ.MSFT")));
        // the app then reloads the group's rows into its own store, which the quotes are subscribed from
        AppDriver.waitFor(() -> {
            try (android.database.Cursor rows = river.getContentResolver().query(WatchListProvider.buildUri("_watchlist_stock"),
                    null, "_symbol=?", new String[] {"MSFT"}, null)) {
                return rows.getCount() == 1;
            }
        });
        app.back(river);
        app.reshow(home);
        app.runServices();
        // The page whose "_id" argument is above zero is the created group. The default list's id
        // is zero, matching server.get(0) in the last test.
        WatchListPageFragment page = (WatchListPageFragment) home.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                .getChildFragmentManager().getFragments().stream().filter(f -> f.isAdded() && f.getArguments().getInt("_id") > 0).findFirst().get();
        ListView rows = (ListView) page.getView().findViewById(R.id.list);
        showsLivePrice("MSFT", null, () -> {
            shadowOf(rows).populateItems();
            // Returning null until exactly one row exists keeps the wait going, since null is
            // never among the recorded prices.
            return rows.getChildCount() == 1 ? text(rows.getChildAt(0), R.id.tv_price) : null;
        });
        // Removing the current group must leave only the default list, both on screen and on the
        // server.
        groupMenu(R.id.remove_group_list, null);
        AppDriver.waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals(1, app.rest().watchLists.of(user.id).size());
    }

    /** The rows (below the header) of a suggestion list page, once it holds some. */
    private ListView suggestions(int type) throws Exception {
        Fragment strategy = home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // A one-element array lets the lambda store the list it finds. More than one adapter item
        // is required because the first item is the header.
        ListView[] list = new ListView[1];
        AppDriver.waitFor(() -> {
            for (Fragment f : strategy.getChildFragmentManager().getFragments()) {
                if (f != null && f.getArguments().getInt(SuggestionListFragment.SORT_TYPE_KEY) == type) {
                    list[0] = (ListView) f.getView().findViewById(R.id.listView);
                }
            }
            return list[0] != null && list[0].getAdapter().getCount() > 1;
        });
        shadowOf(list[0]).populateItems();
        return list[0];
    }

    @Test
    public void suggestionsRankedWithLivePrices() throws Exception {
        drawer(home, R.id.action_navi_strategy_suggestion);
        // Sort type 0 ranks by rise, with MSFT on top. Row 0 is the header, so the top stock is
        // child 1.
        ListView gainers = suggestions(0);
        assertEquals("MSFT", text(gainers.getChildAt(1), R.id.tv_stock_name));
        // live quotes fill in each row's price and its rise
        showsLivePrice("MSFT", new DecimalFormat("#.##"), () -> {
            shadowOf(gainers).populateItems();
            // Only once every row's change starts with "+" does the first row's price count, so
            // the wait covers all rows being filled.
            for (int i = 1; i < gainers.getChildCount(); i++) {
                if (!text(gainers.getChildAt(i), R.id.tv_change).startsWith("+")) {
                    return null;
                }
            }
            return text(gainers.getChildAt(1), R.id.tv_price);
        });
        ((ViewPager) home.findViewById(R.id.pager)).setCurrentItem(2);
        assertEquals("AAPL", text(suggestions(2).getChildAt(1), R.id.tv_stock_name));
    }

    private static View page(StockRiverActivity river, Class<?> type) {
        for (Fragment f : river.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        return null;
    }

    @Test
    public void alertBandFollowsPickerAroundLivePriceAndEmptyBandsAreRefused() throws Exception {
        StockRiverActivity river = search("IBM", 0);
        View alertPage = page(river, StockAlertFragment.class);
        TextView price = (TextView) alertPage.findViewById(R.id.tv_stockriver_price);
        AppDriver.waitFor(() -> !price.getText().toString().isEmpty());
        // a finger drags the percentage wheel: the band is that percentage either side of the price
        NumberPicker picker = (NumberPicker) alertPage.findViewById(R.id.numberPicker_stockriver);
        // Dragging the wheel by 300 pixels moves it off its starting value of 5, and the band is
        // recomputed.
        AppDriver.drag(picker, 0, -300);
        double above = Double.parseDouble(text(alertPage, R.id.et_stockriver_alert_price_above));
        double below = Double.parseDouble(text(alertPage, R.id.et_stockriver_alert_below_price));
        double mid = (above + below) / 2;
        assertTrue(picker.getValue() != 5);
        // Half the band's width must be that percentage of its middle. For a price of 100 and a
        // value of 7, the band is 107 to 93, the middle is 100 and the half-width is 7. The 0.011
        // allowance absorbs two-decimal rounding.
        assertEquals(mid * picker.getValue() / 100, (above - below) / 2, 0.011);
        // The price keeps moving after the drag, so the middle only has to be within 2% of the
        // price now shown.
        assertEquals(Double.parseDouble(price.getText().toString()), mid, mid * 0.02);
        // equal limits, or both 0, are refused before anything is sent
        alert(river, "20", "20", R.id.btn_setalert_done);
        assertEquals(river.getString(R.string.invalid_alert_price), ShadowToast.getTextOfLatestToast());
        alert(river, "0", "0", R.id.btn_setalert_done);
        alert(river, "", "10", R.id.btn_setalert_done);
        assertEquals(3, ShadowToast.shownToastCount());
        Thread.sleep(300);
        assertTrue(app.standIns.market.alerts.getOrDefault(user.id, new HashMap<>()).isEmpty());
    }

    /** Records each price the header shows with the colour it had before (the last one's colour comes with the next). */
    private static List<Object[]> watchHeader(StockRiverActivity river, int updates) throws Exception {
        // Listens on the info page's own price view, which is a different view from the alert
        // page's field with the same id.
        TextView price = (TextView) page(river, StockRiverInfoFragment.class).findViewById(R.id.tv_stockriver_price);
        List<Object[]> seen = new ArrayList<>();
        // beforeTextChanged runs before each new price is set, so the colour read there belongs to
        // the previous price and is stored in its entry. afterTextChanged then adds the new price
        // with no colour yet.
        price.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (!seen.isEmpty()) {
                    seen.get(seen.size() - 1)[1] = price.getCurrentTextColor();
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                seen.add(new Object[] {Double.parseDouble(s.toString()), null});
            }
        });
        // Waiting for more entries than updates makes sure entries up to index updates-1 have a
        // colour.
        AppDriver.waitFor(() -> seen.size() > updates);
        return seen;
    }

    @Test
    public void headerShowsRisesRedAndFallsGreen() throws Exception {
        StockRiverActivity river = search("IBM", 0);
        List<Object[]> seen = watchHeader(river, 4);
        int green = river.getResources().getColor(R.color.stockriver_green);
        for (int i = 1; i < 4; i++) {
            double move = (Double) seen.get(i)[0] - (Double) seen.get(i - 1)[0];
            // Each price's colour must follow its move from the one before: red for a rise, the
            // green resource for a fall, white for no change.
            assertEquals(move > 0 ? 0xFFFF0000 : move < 0 ? green : 0xFFFFFFFF, seen.get(i)[1]);
        }
        // IBM is above its previous close
        assertEquals(0xFFFF0000, ((TextView) river.findViewById(R.id.tv_stockriver_change)).getCurrentTextColor());
    }

    /**
     * Reads each dialog row's checkbox in row order, after populateItems has built the row views.
     */
    private static boolean[] checks(ListView groups) {
        shadowOf(groups).populateItems();
        boolean[] checked = new boolean[groups.getChildCount()];
        for (int i = 0; i < checked.length; i++) {
            checked[i] = ((CheckBox) groups.getChildAt(i).findViewById(R.id.checkbox)).isChecked();
        }
        return checked;
    }

    @Test
    public void watchListDialogChecksOnlyTheGroupsHoldingTheStock() throws Exception {
        drawer(home, R.id.action_navi_my_watch);
        app.runServices();
        groupMenu(R.id.create_group_list, "Tech");
        AppDriver.waitFor(() -> ((ViewPager) home.findViewById(R.id.pager)).getAdapter().getCount() == 2);
        StockRiverActivity river = app.pick(home, "KO", 0);
        Map<Integer, WatchListRoutes.Group> server = app.rest().watchLists.of(user.id);
        WatchListRoutes.Group tech = server.values().stream().filter(g -> g.name.equals("Tech")).findFirst().get();
        // Two rows: the default list, then Tech. Neither is ticked for KO at first.
        ListView groups = groups(river, 2);
        assertTrue(Arrays.equals(new boolean[] {false, false}, checks(groups)));
        // Ticking Tech adds KO on the server. The dialog is then dismissed and opened again, so
        // the ticks are read from fresh state.
        groups.getChildAt(1).performClick();
        AppDriver.waitFor(() -> tech.stocks.containsKey("NYSE.KO"));
        ShadowDialog.getLatestDialog().dismiss();
        ListView again = groups(river, 2);
        AppDriver.waitFor(() -> Arrays.equals(new boolean[] {false, true}, checks(again)));
        // Clicking the ticked row removes KO again. Through all of this, the default list, key 0,
        // never gets the stock.
        again.getChildAt(1).performClick();
        AppDriver.waitFor(() -> tech.stocks.isEmpty());
        ShadowDialog.getLatestDialog().dismiss();
        ListView last = groups(river, 2);
        AppDriver.waitFor(() -> Arrays.equals(new boolean[] {false, false}, checks(last)));
        assertTrue(server.get(0).stocks.isEmpty());
    }
}
