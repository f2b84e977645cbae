/*
 * Keeps a custom-view toast on screen for a chosen time. A runnable on the main looper shows a
 * fresh LENGTH_LONG toast with the same view and reposts itself until endTime passes or dismiss
 * removes it. show sets endTime and restarts the loop. Each round cancels the previous toast
 * first, so only one of them is up at a time.
 */
package com.alvobex.View;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

/**
 * A toast with the caller's own view, shown for a given number of milliseconds (longer than a
 * plain toast allows: it is shown again until the time is up) or until dismissed.
 */
public final class ErrorToast {
    /**
     * The length Android gives a LENGTH_LONG toast, so each toast is replaced about when it would
     * vanish.
     */
    private static final int TOAST_MS = 3500;

    private final Context context;
    private final View view;
    private final int durationMs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Toast toast;
    private long endTime;

    private final Runnable repeat = new Runnable() {
        @Override
        public void run() {
            if (System.currentTimeMillis() >= endTime) {
                cancel();
                return;
            }
            showOnce();
            // For 8000 ms, toasts are shown at 0, 3500 and 7000. The last wait is min(3500, 1000)
            // = 1000, and the run at 8000 cancels.
            handler.postDelayed(this, Math.min(TOAST_MS, endTime - System.currentTimeMillis()));
        }
    };

    private ErrorToast(Context context, View view, int durationMs) {
        // Using the application context keeps the repeating toasts from holding an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.view = view;
        this.durationMs = durationMs;
    }

    /**
     * @param text shown in the first TextView of the view (or the view itself if it is one)
     */
    public static ErrorToast make(Context context, String text, View view, int durationMs) {
        TextView textView = findTextView(view);
        if (textView != null) {
            textView.setText(text);
        }
        return new ErrorToast(context, view, durationMs);
    }

    private static TextView findTextView(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findTextView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public void show() {
        endTime = System.currentTimeMillis() + durationMs;
        // Calling show again only moves endTime and never runs two loops.
        handler.removeCallbacks(repeat);
        handler.post(repeat);
    }

    /**
     * Hides the toast after delayMs milliseconds (0 = now).
     */
    public void dismiss(int delayMs) {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The loop is removed first so a pending round cannot show the toast again.
                handler.removeCallbacks(repeat);
                cancel();
            }
        }, delayMs);
    }

    private void showOnce() {
        if (toast != null) {
            toast.cancel();
        }
        // A view can have only one parent, so it is detached from the previous toast before reuse.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    private void cancel() {
        if (toast != null) {
            toast.cancel();
            toast = null;
        }
    }
}
