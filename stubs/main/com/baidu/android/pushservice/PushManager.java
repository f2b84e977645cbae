/* Stand-in for Baidu push's PushManager (com.baidu.android.pushservice, not served): startWork binds this install at once, answering as the push service does with the bind broadcast to the app's PushMessageReceiver, carrying a channel id made here and kept for later binds. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {
    private static final String PREFS = "pushservice";

    /** Binds this install to the push channel; the result comes back through onBind. */
    public static void startWork(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String channelId = prefs.getString(PushMessageReceiver.EXTRA_CHANNEL_ID, null);
        if (channelId == null) {
            channelId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits() % 10000000000000000L));
            prefs.edit().putString(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId).commit();
        }
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_RECEIVE).setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_METHOD, "bind").putExtra(PushMessageReceiver.EXTRA_ERROR_CODE, 0)
                .putExtra(PushMessageReceiver.EXTRA_APP_ID, context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_USER_ID, channelId)
                .putExtra(PushMessageReceiver.EXTRA_CHANNEL_ID, channelId)
                .putExtra(PushMessageReceiver.EXTRA_REQUEST_ID, UUID.randomUUID().toString()));
    }
}
