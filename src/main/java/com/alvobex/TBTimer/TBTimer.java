package com.alvobex.TBTimer;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;

import com.alvobex.alvobex.TBApplication;
import com.alvobex.network.ChatApi;
import com.alvobex.util.Logger2;

/**
 * Delayed refreshes of the chat data, asked for by the chat socket after its events. Each code
 * has one ScheduledTask: scheduling it again moves its alarm, so a burst of events gives one
 * refresh. When the alarm goes off the refresh runs under the wake lock and its results reach the
 * screens as the usual broadcasts.
 * <ul>
 * <li>0: unread counts of personal and group chats ("224", "225"),</li>
 * <li>1: chat room invitations ("195"),</li>
 * <li>2: the chat room list ("194").</li>
 * </ul>
 */
public final class TBTimer {
    private static final String LOG_TAG = "TBTimer";
    private static final String ACTION_PREFIX = "com.alvobex.TBTimer.TBTimer.";
    private static final long DEFAULT_DELAY_SECONDS = 1L;
    private static final ScheduledTask[] tasks = new ScheduledTask[3];
    private static BroadcastReceiver receiver;

    public static void schedule(int code) {
        schedule(code, DEFAULT_DELAY_SECONDS);
    }

    /** Runs the refresh of code once, delaySeconds from now, replacing a pending one. */
    public static synchronized void schedule(int code, long delaySeconds) {
        Context context = TBApplication.appContext;
        if (context == null || code < 0 || code >= tasks.length) {
            return;
        }
        registerReceiver(context);
        ScheduledTask task = tasks[code];
        if (task == null) {
            task = new ScheduledTask();
            task.intent = new Intent(ACTION_PREFIX + code).setPackage(context.getPackageName());
            task.pendingIntent = PendingIntent.getBroadcast(context, code, task.intent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            tasks[code] = task;
        }
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(task.pendingIntent);
        alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + delaySeconds * 1000L, task.pendingIntent);
        task.enabled = true;
        Logger2.debug(LOG_TAG, "scheduled " + code + " in " + delaySeconds + " s");
    }

    private static void registerReceiver(Context context) {
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int code = Integer.parseInt(intent.getAction().substring(ACTION_PREFIX.length()));
                synchronized (TBTimer.class) {
                    if (tasks[code] == null || !tasks[code].enabled) {
                        return;
                    }
                    tasks[code].enabled = false;
                }
                WakeLockHolder.acquire(context, LOG_TAG);
                try {
                    run(code);
                } finally {
                    WakeLockHolder.release();
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        for (int i = 0; i < tasks.length; i++) {
            filter.addAction(ACTION_PREFIX + i);
        }
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    private static void run(int code) {
        Logger2.debug(LOG_TAG, "run " + code);
        switch (code) {
            case 0:
                ChatApi.loadPrivateUnreadNumber("224");
                ChatApi.loadGroupUnreadNumber("225");
                break;
            case 1:
                ChatApi.loadInvitedRooms("195");
                break;
            case 2:
                ChatApi.loadChatRooms("194");
                break;
            default:
                break;
        }
    }
}
