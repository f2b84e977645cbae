/*
 * Keeps one process-wide partial wake lock, created on the first acquire call, so the CPU keeps
 * running while the lock is held.
 */
package com.alvobex.TBTimer;

import android.content.Context;
import android.os.PowerManager;

public final class WakeLockHolder {
    private static WakeLockHolder instance = null;
    private static PowerManager.WakeLock wakeLock;
    private PowerManager powerManager;

    private WakeLockHolder(Context context, String tag) {
        powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, tag);
    }

    /**
     * Only the first call's context and tag build the lock, and later calls reuse it. The lock is
     * reference counted, so each acquire needs a matching release.
     */
    public static void acquire(Context context, String tag) {
        if(instance == null) {
            instance = new WakeLockHolder(context, tag);
        }
        wakeLock.acquire();
    }
    public static void release() {
        wakeLock.release();
    }
}
