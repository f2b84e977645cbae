/* Stand-in for the analytics SDK's TCAgent (com.tendcloud.tenddata, not served): the members the app calls; each call only logs a line. */
package com.tendcloud.tenddata;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Page and event reports; nothing is recorded or sent, each report is one log line.
 */
public final class TCAgent {
    private static final String TAG = "TCAgent";

    private TCAgent() {
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onEvent(Context context, String eventId, String label, Map<String, Object> params) {
        Log.d(TAG, "event " + eventId + " / " + label + " " + params);
    }
}
