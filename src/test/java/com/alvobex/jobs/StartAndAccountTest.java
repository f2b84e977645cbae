package com.alvobex.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvobex.Activity.LoginActivity;
import com.alvobex.Activity.MainActivity;
import com.alvobex.alvobex.AppTestRunner;
import com.alvobex.alvobex.R;
import com.alvobex.alvobex.TBApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

/** J1 start and J3 log in, from the launcher against the REST stand-in. */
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

    @Test
    public void logInReachesHomeScreen() throws Exception {
        assertTrue(app.launch() instanceof LoginActivity);
        app.account("ann@example.com", "secret1");
        MainActivity home = app.logIn("ann@example.com", "secret1");
        assertEquals("ann@example.com", TBApplication.getCurrentUser().email);
        assertNotNull(home.findViewById(R.id.fragment_container));
    }
}
