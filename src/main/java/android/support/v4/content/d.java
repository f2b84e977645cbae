package android.support.v4.content;

import android.content.Context;

import com.alvobex.alvobex.TBApplication;
import com.android.volley.RequestQueue;

/**
 * The app's own holder of the Volley request queue for the market APIs (not a support-library
 * class): a() is the queue TBApplication holds.
 */
public final class d {
    private static d instance;

    private d() {
    }

    public static synchronized d a(Context context) {
        if (instance == null) {
            instance = new d();
        }
        return instance;
    }

    public static RequestQueue a() {
        return TBApplication.getRequestQueue();
    }
}
