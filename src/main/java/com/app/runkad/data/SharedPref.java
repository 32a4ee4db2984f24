/*
 * Typed getters and setters over the MAIN_PREF preferences file for app settings and flags. Each
 * value lives under its own key, and setters use apply, so a read right after a set sees the new
 * value while the disk write runs in the background.
 */
package com.app.runkad.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

public class SharedPref {

    private static final String FIRST_LAUNCH = "FIRST_LAUNCH";
    private static final String REFRESH_DATA = "REFRESH_DATA";
    private static final String NEVER_ASK_AGAIN = "NEVER_ASK_AGAIN_";
    private static final String FCM_PREF_KEY = "FCM_PREF_KEY";
    private static final String PUSH_NOTIFICATION = "PUSH_NOTIFICATION";
    private static final String VIBRATION = "VIBRATION";
    private static final String RINGTONE = "RINGTONE";

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences("MAIN_PREF", Context.MODE_PRIVATE);
    }

    public boolean isFirstLaunch() {
        // Defaults to true, so a fresh install counts as a first launch until
        // setFirstLaunch(false) is called.
        return sharedPreferences.getBoolean(FIRST_LAUNCH, true);
    }

    public void setFirstLaunch(boolean value) {
        sharedPreferences.edit().putBoolean(FIRST_LAUNCH, value).apply();
    }

    public boolean isRefreshData() {
        return sharedPreferences.getBoolean(REFRESH_DATA, false);
    }

    public void setRefreshData(boolean value) {
        sharedPreferences.edit().putBoolean(REFRESH_DATA, value).apply();
    }

    public boolean getNeverAskAgain(String key) {
        // The stored key is the prefix plus the caller's key, so key "x" reads NEVER_ASK_AGAIN_x;
        // a key never set reads false.
        return sharedPreferences.getBoolean(NEVER_ASK_AGAIN + key, false);
    }

    public String getFcmRegId() {
        return sharedPreferences.getString(FCM_PREF_KEY, "");
    }

    public void setFcmRegId(String fcmRegId) {
        sharedPreferences.edit().putString(FCM_PREF_KEY, fcmRegId).apply();
    }

    /**
     * Push notifications and vibration default to on when they were never stored.
     */
    public boolean getPushNotification() {
        return sharedPreferences.getBoolean(PUSH_NOTIFICATION, true);
    }

    public boolean getVibration() {
        return sharedPreferences.getBoolean(VIBRATION, true);
    }

    public void setVibration(boolean value) {
        sharedPreferences.edit().putBoolean(VIBRATION, value).apply();
    }

    public String getRingtone() {
        // Falls back to the URI string of the system default notification sound.
        return sharedPreferences.getString(RINGTONE, Settings.System.DEFAULT_NOTIFICATION_URI.toString());
    }
}
