package com.alvobex.jobs;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.SearchStockActivity;
import com.alvobex.Activity.StockRiverActivity;
import com.alvobex.Activity.ToolbarActivity;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.stubs.AppStart;
import com.alvobex.stubs.RestServerStub;
import com.alvobex.stubs.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

/**
 * Drives the app as a user does, from its start: the stand-ins running, the launcher activity
 * from the manifest, typed input and taps, and each screen the app starts built in turn.
 * Network replies arrive on other threads and reach the screens as broadcasts on the main
 * looper, so waitFor runs the looper until a condition holds.
 */
public class AppDriver {
    public final StandIns standIns;

    private final java.util.List<ActivityController<?>> built = new java.util.ArrayList<>();

    public AppDriver() throws Exception {
        standIns = StandIns.start();
        TBApplication.setCurrentUser(null);
        // A fresh install: the app's store (a static handle that outlives a test) starts empty
        com.alvobex.database.DataStore.getInstance(RuntimeEnvironment.getApplication()).clearAllTables();
        if (TBApplication.deviceId == null) {
            // A device always has the ANDROID_ID the app falls back to; Robolectric's is empty
            TBApplication.deviceId = "robolectric-device";
        }
    }

    public RestServerStub rest() {
        return standIns.rest;
    }

    public void stop() {
        // The user leaves: every screen still open ends, so what it registered (static observers) goes too
        for (int i = built.size() - 1; i >= 0; i--) {
            try {
                built.get(i).pause().stop().destroy();
            } catch (RuntimeException e) {
                // an already stopped screen
            }
        }
        standIns.stop();
    }

    /** An account on the REST stand-in, as registration makes it. */
    public RestServerStub.User account(String email, String password) throws Exception {
        return rest().createUser(email, password);
    }

    /** The device's network comes up: the sticky broadcast Android sends to connectivity receivers. */
    public void networkUp() {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    /** The launcher activity, as the host starts it. */
    public Activity launch() throws Exception {
        return start(AppStart.launcherClass(), AppStart.launcherIntent());
    }

    /** Types the e-mail and password into the login screen, taps log in and waits for the home screen. */
    public MainActivity logIn(String email, String password) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(MainActivity.class);
    }

    /** From the watch list on the home screen: opens the stock search and types the query. */
    public SearchStockActivity search(MainActivity home, String query) throws Exception {
        Shadows.shadowOf(home).clickMenuItem(R.id.action_search);
        SearchStockActivity search = next(SearchStockActivity.class);
        ((SearchView) ((ToolbarActivity) search).getToolbar().getMenu().findItem(R.id.action_search).getActionView())
                .setQuery(query, false);
        return search;
    }

    /** From the watch list on the home screen: searches for stocks, then taps the result at the row. */
    public StockRiverActivity pick(MainActivity home, String query, int row) throws Exception {
        SearchStockActivity search = search(home, query);
        ListView results = (ListView) search.findViewById(R.id.lv_friend_search);
        waitFor(() -> results.getAdapter() != null && results.getAdapter().getCount() > row);
        Shadows.shadowOf(results).populateItems();
        results.getChildAt(row).performClick();
        return next(StockRiverActivity.class);
    }

    /** Waits for the app to start an activity of the given class, then builds it with that intent. */
    public <T extends Activity> T next(Class<T> type) throws Exception {
        final ShadowApplication app = Shadows.shadowOf(RuntimeEnvironment.getApplication());
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            Intent intent;
            while ((intent = app.getNextStartedActivity()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(type.getName())) {
                    started[0] = intent;
                    return true;
                }
            }
            return false;
        });
        // The host hands the intent over through a Parcel: the new screen gets copies of its extras
        android.os.Parcel parcel = android.os.Parcel.obtain();
        started[0].writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent delivered = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return start(type, delivered);
    }

    /** Builds an activity from an intent the app made, through its whole start. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            // CLEAR_TOP: the host ends an earlier instance of the screen and every screen above it
            boolean clear = false;
            for (ActivityController<?> old : built) {
                clear |= old.get().getClass() == type;
                if (clear) {
                    old.get().finish();
                }
            }
        }
        destroyFinished();
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        built.add(controller);
        idle();
        return controller.get();
    }

    private void destroyFinished() {
        for (ActivityController<?> old : new java.util.ArrayList<>(built)) {
            if (old.get().isFinishing()) {
                // As the host does, a finished screen is destroyed (its receivers go with it)
                old.pause().stop().destroy();
                built.remove(old);
            }
        }
    }

    /** The user backs out of every screen: each finishes and the host destroys it. */
    public void finishAll() {
        for (ActivityController<?> screen : built) {
            screen.get().finish();
        }
        destroyFinished();
    }

    /** Leaves a screen as the back key does: it finishes and the host destroys it. */
    public void back(Activity screen) {
        screen.finish();
        destroyFinished();
        idle();
    }

    /** Hands the result a finished screen set back to the screen that started it for a result. */
    public static void returnResult(Activity from, Activity to) {
        Shadows.shadowOf(to).receiveResult(from.getIntent(), Shadows.shadowOf(from).getResultCode(),
                Shadows.shadowOf(from).getResultIntent());
        idle();
    }

    /** Runs the main looper until the condition holds; fails after 30 seconds (a loaded machine). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    /** The host brings a screen back to the front once the screen it started has finished. */
    public void reshow(Activity screen) {
        for (ActivityController<?> controller : built) {
            if (controller.get() == screen) {
                controller.pause().stop().restart().start().resume();
            }
        }
        idle();
    }

    /** A finger pulls the view down from its top by 300 px and lets go (pull to refresh). */
    public static void pullDown(android.view.View view) {
        long t = android.os.SystemClock.uptimeMillis();
        int[] actions = {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
                android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP};
        float[] ys = {10, 60, 610, 610};
        for (int i = 0; i < actions.length; i++) {
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        idle();
    }

    /** A finger brings the list's last row on screen and flings on (as when reading to the end). */
    public static void scrollToEnd(android.widget.ListView list) {
        list.setSelection(list.getCount() - 1);
        ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
        list.fling(3000);
        ShadowLooper.idleMainLooper(1000, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }

    public static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    public static void tap(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    public static void positive(Dialog dialog) {
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Taps an item of the home screen's drawer. */
    public static void drawer(MainActivity home, int itemId) {
        ((NavigationView) home.findViewById(R.id.navigation)).getMenu().performIdentifierAction(itemId, 0);
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The picture the gallery (or the cropper) hands back for the request the screen just made. */
    public static void answerPick(Activity screen, Intent answer) {
        Shadows.shadowOf(screen).receiveResult(Shadows.shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_OK, answer);
    }

    /** A PNG of the given size in one colour. */
    public static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<?>> services = new java.util.HashMap<>();

    /** A service the app will bind: the host creates it and hands its binder to whoever binds it. */
    public void bindable(Class<? extends android.app.Service> type) {
        org.robolectric.android.controller.ServiceController<?> service = Robolectric.buildService(type).create();
        android.content.ComponentName name = new android.content.ComponentName(RuntimeEnvironment.getApplication(), type);
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(name,
                service.get().onBind(new Intent().setComponent(name)));
        services.put(type.getName(), service);
    }

    /** Runs the services the app has started, as the host does: an IntentService handles its intent, another is (created and) started. */
    public void runServices() throws Exception {
        Intent intent;
        while ((intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            Class<?> type = Class.forName(intent.getComponent().getClassName());
            if (android.app.IntentService.class.isAssignableFrom(type)) {
                Robolectric.buildIntentService(type.asSubclass(android.app.IntentService.class), intent).create().handleIntent();
            } else {
                services.computeIfAbsent(type.getName(), k -> Robolectric.buildService(type.asSubclass(android.app.Service.class)).create())
                        .withIntent(intent).startCommand(0, 1);
            }
        }
        idle();
    }

    /** A finger presses the view's middle, moves by (dx, dy) px in steps and lets go. */
    public static void drag(android.view.View view, int dx, int dy) {
        long t = android.os.SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        for (int i = 0; i <= 6; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 6 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            float f = Math.min(i, 5) / 5f;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 50, action, x + dx * f, y + dy * f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
    }
}
