package com.alvobex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.alvobex.Activity.MainActivity;
import com.alvobex.alvobex.R;
import com.alvobex.stubs.AppStart;
import com.alvobex.stubs.RestServerStub;
import com.alvobex.stubs.StandIns;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Drives the app as a user does, from its start: the stand-ins running, the launcher activity
 * from the manifest, typed input and taps, and each screen the app starts built in turn.
 * Network replies arrive on other threads and reach the screens as broadcasts on the main
 * looper, so waitFor runs the looper until a condition holds.
 */
public class AppDriver {
    public final StandIns standIns;

    public AppDriver() throws Exception {
        standIns = StandIns.start();
    }

    public RestServerStub rest() {
        return standIns.rest;
    }

    public void stop() {
        standIns.stop();
    }

    /** An account on the REST stand-in, as registration makes it. */
    public RestServerStub.User account(String email, String password) throws Exception {
        return rest().createUser(email, password);
    }

    /** The launcher activity, as the host starts it. */
    public Activity launch() throws Exception {
        return Robolectric.buildActivity(AppStart.launcherClass(), AppStart.launcherIntent()).setup().get();
    }

    /** Types the e-mail and password into the login screen, taps log in and waits for the home screen. */
    public MainActivity logIn(String email, String password) throws Exception {
        Activity login = launch();
        ((EditText) login.findViewById(R.id.et_email)).setText(email);
        ((EditText) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return next(MainActivity.class);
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
        return start(type, started[0]);
    }

    /** Builds an activity from an intent the app made, through its whole start. */
    public <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting");
    }

    public static void idle() {
        ShadowLooper.idleMainLooper();
    }
}
