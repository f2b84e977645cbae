package com.alvobex.TBTimer;

import android.app.PendingIntent;
import android.content.Intent;

/**
 * Mutable holder pairing an intent with its pending intent and an enabled flag that starts off.
 */
public final class ScheduledTask {
    public Intent intent;
    public PendingIntent pendingIntent;
    public boolean enabled = false;
}
