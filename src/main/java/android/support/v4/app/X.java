package android.support.v4.app;

import android.content.Context;

import com.alvobex.alvobex.TBApplication;
import com.android.volley.RequestQueue;

/**
 * The app's own holder of the Volley request queue for the trading APIs (not a support-library
 * class): the queue is the one TBApplication holds.
 */
public final class X {
    private static X instance;

    private X() {
    }

    public static synchronized X getInstance$39aa862d(Context context) {
        if (instance == null) {
            instance = new X();
        }
        return instance;
    }

    public static RequestQueue getVolleyQueue() {
        return TBApplication.getRequestQueue();
    }
}
