package com.alvobex.jobs;

import static com.alvobex.jobs.AppDriver.tap;
import static com.alvobex.jobs.AppDriver.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.alvobex.Activity.CreateNewUserActivity;
import com.alvobex.Activity.LoginActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.Activity.MoreActivity;
import com.alvobex.Activity.ProfileActivity;
import com.alvobex.Activity.ResetPasswordActivity;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;
import com.alvobex.util.ApiUrls;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

/** Error paths of the account jobs: refusals from the server and an ended session. */
@RunWith(AppTestRunner.class)
public class AccountErrorsTest {
    private AppDriver app;

    @Before
    public void setUp() throws Exception {
        app = new AppDriver();
        app.account("ann@example.com", "secret1");
    }

    @After
    public void tearDown() {
        app.stop();
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
        Activity login = app.launch();
        type(login, R.id.et_email, "ann@example.com");
        type(login, R.id.et_password, "wrong11");
        tap(login, R.id.btn_login);
        // The login button is enabled again once the reply has been handled, so waitFor runs the
        // looper until then before the toast is read.
        AppDriver.waitFor(() -> login.findViewById(R.id.btn_login).isEnabled());
        assertEquals("Wrong e-mail or password", ShadowToast.getTextOfLatestToast());
        assertTrue(!TBApplication.hasCurrentUser());
    }

    @Test
    public void takenEmailIsMarkedAndNotRegistered() throws Exception {
        tap(app.launch(), R.id.tv_register);
        CreateNewUserActivity form = app.next(CreateNewUserActivity.class);
        type(form, R.id.et_email, "ann@example.com");
        // Calls the focus listener with hasFocus false, as leaving the field does, which starts
        // the check that shows iv_fail for a taken address.
        form.findViewById(R.id.et_email).getOnFocusChangeListener().onFocusChange(form.findViewById(R.id.et_email), false);
        AppDriver.waitFor(() -> form.findViewById(R.id.iv_fail).getVisibility() == View.VISIBLE);
        type(form, R.id.et_password, "other22");
        type(form, R.id.et_re_password, "other22");
        tap(form, R.id.agree);
        tap(form, R.id.btn_create_user);
        assertEquals(form.getString(R.string.account_has_exist), ShadowToast.getTextOfLatestToast());
        // The refused registration did not overwrite the existing account's password.
        assertEquals("secret1", app.rest().findByEmail("ann@example.com").password);
        // corrected to a free address while the field keeps its focus, the form registers it
        type(form, R.id.et_email, "new@example.com");
        tap(form, R.id.btn_create_user);
        // The registration reply arrives on another thread, hence waitFor rather than a direct
        // check.
        AppDriver.waitFor(() -> app.rest().findByEmail("new@example.com") != null);
        assertEquals("other22", app.rest().findByEmail("new@example.com").password);
    }

    @Test
    public void badResetCodeIsRefusedAndThePasswordKept() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordActivity.class)
                .putExtra(ApiUrls.RESET_CODE_KEY, "000000");
        ResetPasswordActivity reset = app.start(ResetPasswordActivity.class, intent);
        type(reset, R.id.et_password, "newpass1");
        type(reset, R.id.et_password_again, "newpass1");
        tap(reset, R.id.btn_done);
        AppDriver.waitFor(() -> reset.getString(R.string.reset_pass_code_error).equals(ShadowToast.getTextOfLatestToast()));
        // No screen was started, so the reset screen stays where it is.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertNull(android.support.v4.app.c.l(reset));
        // The refused reset left the stored password as it was.
        assertEquals("secret1", app.rest().findByEmail("ann@example.com").password);
    }

    @Test
    public void endedSessionOrNoUserLeadsBackToLogin() throws Exception {
        MainActivity home = app.logIn("ann@example.com", "secret1");
        // The server ends the session: the next request is answered 401
        app.rest().accessTokens.clear();
        // Tapping the profile icon opens ProfileActivity, whose request now fails, and that
        // failure leads to LoginActivity.
        home.findViewById(R.id.iv_icon).performClick();
        app.next(ProfileActivity.class);
        app.next(LoginActivity.class);
        // which signs in again with the stored e-mail and password
        app.next(MainActivity.class);
        // Settings shown again with no one signed in (a restored screen) go to the login
        TBApplication.setCurrentUser(null);
        // The screen is started directly, as a restored screen would be, without going through the
        // login.
        app.start(MoreActivity.class, new Intent(home, MoreActivity.class));
        app.next(LoginActivity.class);
    }
}
