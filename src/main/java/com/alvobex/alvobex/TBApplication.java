/*
 * Holds process-wide state in public static fields, filled once in onCreate when the app process
 * starts: logging and file storage are initialised, device identity is read from the telephony
 * service with ANDROID_ID as fallback, display metrics and a Volley request queue are captured,
 * and the push token is restored from default shared preferences. Other code reads these statics
 * directly, so getRequestQueue returns null and savePushToken has no context until onCreate has
 * run. The current user is private and reached through accessors, with an empty placeholder
 * substituted when none is set.
 */
package com.alvobex.alvobex;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alvobex.model.UserInfo;
import com.alvobex.oauth.OAuthResult;
import com.alvobex.util.FileStore;
import com.alvobex.util.Logger2;

import java.util.LinkedList;
import java.util.List;

public class TBApplication extends Application {
    public static Context appContext = null;
    public static String userCode = null;
    public static int unreadCount = 0;
    public static int pendingCount = 0;
    public static String phoneNumber = null;
    public static String deviceId = null;
    public static String simSerial = null;
    private static UserInfo currentUser = null;
    public static String countryCode = null;
    public static long lastUpdateTime = 0;
    public static double displayDensity;
    public static String userId;
    public static int displayWidth;
    public static int displayHeight;
    public static String pushToken = null;
    public static OAuthResult loginInfo = null;
    public static String currentGuruChatId = null;

    private static RequestQueue requestQueue;

    private static List<Activity> allActivities = new LinkedList<Activity>();

    public static void reset(){
        
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }
    public static void setCurrentUser(UserInfo user) {
        TBApplication.currentUser = user;
    }
    
    /**
     * The placeholder UserInfo("", "", "") is built on each call and never stored, so callers
     * never get null while hasCurrentUser still reports false.
     */
    public static UserInfo getCurrentUser() {
        if(currentUser == null){
            return new UserInfo("", "", "");
        }
        return currentUser;
    }

    public static boolean hasCurrentUser(){
        if(currentUser == null){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Commits the token under "push_token" synchronously, so onCreate restores it on the next
     * process start; appContext must already be set.
     */
    public static void savePushToken(String token) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        pref.edit().putString("push_token", token).commit();
        pushToken = token;
    }

    /**
     * Stricter than hasCurrentUser: a set user whose id is null or empty counts as logged out.
     */
    public static boolean isLoggedIn() {
        return null != currentUser && !TextUtils.isEmpty(currentUser.getUserId());
    }

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();
        Logger2.init(appContext);
        FileStore.init(this);

        TelephonyManager mTelephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            phoneNumber = mTelephonyMgr.getLine1Number();
            deviceId = mTelephonyMgr.getDeviceId();
        } catch (SecurityException e) {
            // From API 29 only privileged apps may read these; the ANDROID_ID below stands in.
        }
        // isEmpty covers both the null left by the caught SecurityException and an empty string
        // from the telephony service.
        if(TextUtils.isEmpty(deviceId)){
            deviceId = Settings.Secure.getString(getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        Logger2.info("AlvoBex", "Device infomation: " + phoneNumber + ", imei: " + deviceId);

        // Density is the scale against the 160 dpi baseline, e.g. 2.0 on a 320 dpi screen; these
        // statics are only set here, so a later rotation does not update width and height.
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        displayDensity = displayMetrics.density;
        displayWidth = displayMetrics.widthPixels;
        displayHeight = displayMetrics.heightPixels;
        requestQueue = Volley.newRequestQueue(appContext);
        
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Overwrites lang_location with 1 on every process start.
        pref.edit().putInt("lang_location", 1).commit();
        // Gives null when savePushToken has never committed a token.
        pushToken = pref.getString("push_token", null);
    }

}
