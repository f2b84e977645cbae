package android.support.v4.view;

import android.content.Context;

import com.alvobex.alvobex.TBApplication;
import com.android.volley.RequestQueue;

/**
 * The app's own holder of the Volley request queue (not a support-library class): a(Context)
 * gives the holder, g() the queue, which is the one TBApplication holds.
 */
public final class bf {
    private static bf instance;

    private bf() {
    }

    public static synchronized bf a(Context context) {
        if (instance == null) {
            instance = new bf();
        }
        return instance;
    }

    public static RequestQueue g() {
        return TBApplication.getRequestQueue();
    }
}
