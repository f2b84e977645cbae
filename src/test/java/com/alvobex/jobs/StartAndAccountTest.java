/*
 * Walks account flows from the launcher: login, registration, logout, password reset, profile
 * editing with a cropped avatar, the settings screens, and the home screen's drawer and button
 * strip. Each test gets a fresh AppDriver and stops it afterwards. Accounts are created on the
 * server object through app.account before any login, and results are checked both on screen and
 * in the server's records via app.rest(). Each expected screen change is asserted with app.next
 * naming the activity class, and results are passed back to the caller with
 * AppDriver.returnResult.
 */
package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.answerPick;
import static com.alvobex.jobs.AppDriver.drawer;
import static com.alvobex.jobs.AppDriver.positive;
import static com.alvobex.jobs.AppDriver.tap;
import static com.alvobex.jobs.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.design.widget.NavigationView;
import android.support.v4.app.c;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import com.alvobex.Activity.CreateNewUserActivity;
import com.alvobex.Activity.LoginActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.MoreActivity;
import com.alvobex.Activity.NotificationSettingActivity;
import com.alvobex.Activity.PrivacyPolicyActivity;
import com.alvobex.Activity.ProfileActivity;
import com.alvobex.Activity.ResetPasswordActivity;
import com.alvobex.Activity.SettingActivity;
import com.alvobex.Activity.SimpleWebViewActivity;
import com.alvobex.Activity.TutorialActivity;
import com.alvobex.Fragments.AccountPositionFragment;
import com.alvobex.Fragments.CircleListFragment;
import com.alvobex.Fragments.ExchangeAccountFragment;
import com.alvobex.Fragments.list.ContactListFragment;
import com.alvobex.View.ActionMenuView;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.stubs.RestServerStub;
import com.soundcloud.android.crop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Start and account: from the launcher, against the REST stand-in. */
@RunWith(AppTestRunner.class)
public class StartAndAccountTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
    }

    @After
    public void tearDown() {
        app.stop();
    }

    /** The home fragment on show. */
    static Object shown(MainActivity home) {
        // Reads whichever fragment currently fills the home container. The tests compare it by
        // type after taps in the drawer or strip.
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The position item shows the positions, or the broker account choice while none is bound. */
    static boolean isPositionScreen(Object fragment) {
        return fragment instanceof AccountPositionFragment || fragment instanceof ExchangeAccountFragment;
    }

    @Test
    public void startReachesHomeWithDrawerAndStrip() throws Exception {
        // With no signed-in user, launching lands on the login screen.
        assertTrue(app.launch() instanceof LoginActivity);
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        assertEquals("ann@example.com", TBApplication.getCurrentUser().email);
        // The drawer header text is compared exactly, trailing space included.
        assertEquals("ann ", ((TextView) home.findViewById(R.id.nav_title)).getText().toString());
        assertTrue(isPositionScreen(shown(home)));
        // These counts tie the test to the menu resources: five strip buttons and nine drawer
        // items. Adding or removing an entry changes them.
        assertEquals(5, ((ActionMenuView) home.findViewById(R.id.menu_buttons)).getChildCount());
        assertEquals(9, ((NavigationView) home.findViewById(R.id.navigation)).getMenu().size());
        // A signed-in user starting the app again goes straight to the home screen
        app.launch();
        app.next(MainActivity.class);
    }

    @Test
    public void registerChecksEmailThenBackToLogin() throws Exception {
        tap(app.launch(), R.id.tv_register);
        CreateNewUserActivity form = app.next(CreateNewUserActivity.class);
        type(form, R.id.et_email, "bob@example.com");
        // Typing alone does not trigger the email check. Losing focus does, and the tick becomes
        // visible once the server has accepted the address.
        form.findViewById(R.id.et_email).getOnFocusChangeListener().onFocusChange(form.findViewById(R.id.et_email), false);
        AppDriver.waitFor(() -> form.findViewById(R.id.iv_ok).getVisibility() == View.VISIBLE);
        type(form, R.id.et_password, "secret2");
        type(form, R.id.et_re_password, "secret2");
        tap(form, R.id.agree);
        tap(form, R.id.btn_create_user);
        // The confirmation dialog only appears after the server call, so waiting on it also
        // guarantees the account was stored with its password.
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("secret2", app.rest().findByEmail("bob@example.com").password);
        positive(ShadowAlertDialog.getLatestAlertDialog());
        // After registering, the login form is prefilled with the new email, and only the password
        // needs typing.
        LoginActivity login = app.next(LoginActivity.class);
        assertEquals("bob@example.com", ((EditText) login.findViewById(R.id.et_email)).getText().toString());
        // The first login opens the profile over the home screen
        type(login, R.id.et_password, "secret2");
        tap(login, R.id.btn_login);
        app.next(ProfileActivity.class);
        app.next(MainActivity.class);
    }

    @Test
    public void logInThenLogOutFromMore() throws Exception {
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        // Waiting until the device is registered makes the later removal check meaningful;
        // otherwise the key might simply never have been added.
        AppDriver.waitFor(() -> app.rest().accounts.devices.containsKey(TBApplication.deviceId));
        drawer(home, R.id.action_navi_my_setting);
        MoreActivity more = app.next(MoreActivity.class);
        tap(more, R.id.ll_logout);
        // Logout finishes the More screen. Its result is then handed back to home, which reacts by
        // opening the login screen.
        AppDriver.waitFor(more::isFinishing);
        assertFalse(app.rest().accounts.devices.containsKey(TBApplication.deviceId));
        assertFalse(TBApplication.hasCurrentUser());
        assertNull(c.f(more));
        AppDriver.returnResult(more, home);
        app.next(LoginActivity.class);
    }

    @Test
    public void resetPasswordThenLogInWithIt() throws Exception {
        app.account("ann@example.com", "secret1");
        Activity login = app.launch();
        type(login, R.id.et_email, "ann@example.com");
        tap(login, R.id.tv_forget_password);
        // The first dialog confirms that a code should be sent. The second, with a message and a
        // text field, appears after the server replies, so the test waits for it.
        positive(ShadowAlertDialog.getLatestAlertDialog());
        AppDriver.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getWindow() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage() != null);
        AlertDialog codeDialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(codeDialog).getView()).setText(app.rest().accounts.resetCodes.keySet().iterator().next());
        positive(codeDialog);
        ResetPasswordActivity reset = app.next(ResetPasswordActivity.class);
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_again, "newpass1");
        tap(reset, R.id.btn_done);
        app.next(LoginActivity.class);
        assertEquals("newpass1", app.rest().findByEmail("ann@example.com").password);
        // Kept for the automatic login, but not as plain text
        assertEquals("newpass1", c.l(reset));
        // Checks that the default preferences do not hold the new password as readable text.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(reset).getString("password", "").contains("newpass1"));
        app.logIn("ann@example.com", "newpass1");
    }

    @Test
    public void editOwnProfileWithAvatar() throws Exception {
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        // Tapping the home avatar opens the user's own profile.
        home.findViewById(R.id.iv_icon).performClick();
        ProfileActivity profile = app.next(ProfileActivity.class);
        type(profile, R.id.last_name, "Smith");
        type(profile, R.id.first_name, "Ann");
        EditText intro = (EditText) profile.findViewById(R.id.et_comment);
        intro.setText("Long-term investor");
        intro.performClick();
        tap(profile, R.id.rb_female);
        tap(profile, R.id.iv_choose_birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so month 4 is May. The server stores it as "1990-5-7":
        // month one-based, with no zero padding.
        date.updateDate(1990, 4, 7);
        positive(date);
        ((SwitchCompat) profile.findViewById(R.id.sw_friend_auto_add)).setChecked(true);
        // The avatar: a picture picked, then cropped by the crop screen
        tap(profile, R.id.img_avatar);
        // A real 200 by 120 PNG is written to the cache and returned as the picker's result, so
        // the crop screen has a picture to load.
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        answerPick(profile, new Intent().setData(Uri.fromFile(picked)));
        CropImageActivity crop = app.next(CropImageActivity.class);
        // The crop screen shows a dialog while loading; once it is hidden, the done button has a
        // picture to work on.
        AppDriver.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()); // the picture is ready to crop
        crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
        AppDriver.waitFor(crop::isFinishing);
        AppDriver.returnResult(crop, profile);
        // The toolbar's settings action saves the profile. The wait below needs both the uploaded
        // image and the gender "f" from the female radio button to reach the server.
        profile.getToolbar().getMenu().performIdentifierAction(R.id.action_settings, 0);
        AppDriver.waitFor(() -> !app.rest().images.isEmpty() && "f".equals(app.rest().findByEmail("ann@example.com").profile.optString("gender")));
        RestServerStub.User ann = app.rest().findByEmail("ann@example.com");
        assertEquals("1990-5-7", ann.profile.getString("birthday"));
        assertTrue(ann.profile.getBoolean("auto_accept_friend_invitation"));
        // Shown again when the screen is opened anew
        ProfileActivity again = app.start(ProfileActivity.class, new Intent(home, ProfileActivity.class));
        AppDriver.waitFor(() -> "Smith Ann ".equals(((TextView) again.findViewById(R.id.tv_profile_nickname)).getText().toString()));
        assertEquals("Ann", ((EditText) again.findViewById(R.id.first_name)).getText().toString());
        assertEquals("Long-term investor", ((EditText) again.findViewById(R.id.et_comment)).getText().toString());
        assertEquals("1990-5-7", ((TextView) again.findViewById(R.id.tv_birthday)).getText().toString());
        assertTrue(((RadioButton) again.findViewById(R.id.rb_female)).isChecked());
        assertTrue(((SwitchCompat) again.findViewById(R.id.sw_friend_auto_add)).isChecked());
        // The saved avatar address ends in .jpg even though a PNG was picked.
        assertTrue(TBApplication.getCurrentUser().personalUrl.endsWith(".jpg"));
    }

    @Test
    public void settings() throws Exception {
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        drawer(home, R.id.action_navi_my_setting);
        MoreActivity more = app.next(MoreActivity.class);
        ((Switch) more.findViewById(R.id.switch_mute)).setChecked(true);
        assertTrue(c.h(more));
        tap(more, R.id.iv_switch_l);
        assertEquals(1, c.c(more));
        ((Switch) more.findViewById(R.id.sw_style)).setChecked(true);
        assertEquals(0, c.d(more));
        // The trade-password dialog needs both fields to match before done stores the value.
        tap(more, R.id.tb_trade_password);
        Dialog set = ShadowDialog.getLatestDialog();
        ((EditText) set.findViewById(R.id.et_new_password)).setText("1234");
        ((EditText) set.findViewById(R.id.et_confirm_password)).setText("1234");
        set.findViewById(R.id.btn_done).performClick();
        assertEquals("1234", c.j(more));
        tap(more, R.id.tv_term);
        // The terms screen is a generic web view that gets its address from the "url" extra.
        assertEquals("http://www.site.example/mobile/terms", app.next(SimpleWebViewActivity.class).getIntent().getStringExtra("url"));
        tap(more, R.id.tv_tutorial);
        TutorialActivity tutorial = app.next(TutorialActivity.class);
        ViewPager pages = (ViewPager) tutorial.findViewById(R.id.vp);
        // Paging through to the last page with an idle after each step lets the pager create the
        // last pages' views. The loop below then clicks whichever page's start button is visible,
        // which must finish the tutorial.
        for (int i = 1; i < 5; i++) {
            pages.setCurrentItem(i);
            AppDriver.idle();
        }
        for (int i = 0; i < pages.getChildCount(); i++) {
            View start = pages.getChildAt(i).findViewById(R.id.btn_get_start);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        assertTrue(tutorial.isFinishing());
        tap(more, R.id.tv_push_setting);
        SettingActivity setting = app.next(SettingActivity.class);
        tap(setting, R.id.tablerow_notification);
        NotificationSettingActivity notification = app.next(NotificationSettingActivity.class);
        // Mute was switched on in More earlier, and the notification settings screen must show the
        // same state.
        assertTrue(((Switch) notification.findViewById(R.id.switch_mute)).isChecked());
        // The privacy screen is opened from the settings screen, which is still there under the
        // notification screen.
        tap(setting, R.id.tv_privacy);
        app.next(PrivacyPolicyActivity.class);
    }

    @Test
    public void drawerAndStripSwitchFragmentsAndSwapIsRemembered() throws Exception {
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        ActionMenuView strip = (ActionMenuView) home.findViewById(R.id.menu_buttons);
        drawer(home, R.id.action_navi_social_contact);
        assertTrue(shown(home) instanceof ContactListFragment);
        // The strip's first button brings back the position screen, whichever fragment the drawer
        // had shown.
        strip.getChildAt(0).performClick();
        AppDriver.idle();
        assertTrue(isPositionScreen(shown(home)));
        // A long press on the second strip button offers a choice of items. Item 2 swaps in the
        // circle list, which is then shown.
        strip.getChildAt(1).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        AppDriver.idle();
        assertTrue(shown(home) instanceof CircleListFragment);
        // A new MainActivity must rebuild its strip with the circle item in slot 1, which shows
        // the swap was kept beyond the old activity. The MenuItem is read from the button's tag.
        MainActivity again = app.start(MainActivity.class, new Intent(home, MainActivity.class));
        ActionMenuView strip2 = (ActionMenuView) again.findViewById(R.id.menu_buttons);
        assertEquals(R.id.action_navi_social_circle, ((android.view.MenuItem) strip2.getChildAt(1).getTag()).getItemId());
    }
}
