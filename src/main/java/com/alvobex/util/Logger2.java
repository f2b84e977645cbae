/*
 * Sends each message to android.util.Log at debug, info, warn or error level, under the tag
 * prefixed with the package name and a dot. Before init runs, the prefix is empty and tags pass
 * unchanged. The extra names for each level only delegate.
 */
package com.alvobex.util;

import android.content.Context;
import android.util.Log;

/**
 * The app's log: static calls onto android.util.Log, the tag prefixed with the app's name.
 */
public final class Logger2 {
    private static String prefix = "";

    public static void init(Context context) {
        // With package name p, the tag "BaseApi" is logged as "p.BaseApi".
        prefix = context.getPackageName() + ".";
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null".
        Log.d(prefix + tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        d(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(prefix + tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        i(tag, msg);
    }

    public static void log(String tag, String msg) {
        i(tag, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(prefix + tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(prefix + tag, String.valueOf(msg));
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }
}
