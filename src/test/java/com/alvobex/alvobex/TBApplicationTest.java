package com.alvobex.alvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(AppTestRunner.class)
public class TBApplicationTest {
    @Test
    public void applicationFromManifestSetsUpQueueAndDevice() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof TBApplication);
        assertNotNull(TBApplication.getRequestQueue());
        assertTrue(TBApplication.displayDensity > 0);
        assertTrue(TBApplication.displayWidth > 0);
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(TBApplication.appContext).getInt("lang_location", 0));
    }
}
