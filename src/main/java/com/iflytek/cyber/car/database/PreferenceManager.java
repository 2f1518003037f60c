/*
 * Wraps the default SharedPreferences obtained through the moe.shizuku.preference
 * PreferenceManager. It also defines the key strings for settings, location, login tokens and
 * navigation preferences. Each put method opens a fresh editor and calls apply(), so later get
 * calls see the value at once while the disk write happens in the background. Get methods read
 * with fixed or caller-given defaults.
 */
package com.iflytek.cyber.car.database;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {
    public static final int DEFAULT_EMULATOR_SPEED = 40;
    public static final String KEY_EMULATOR_ENABLE = "emulator_enable";
    public static final String KEY_EMULATOR_SPEED = "emulator_speed";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_FIRST_ENTER = "first";

    public static final String KEY_RECOGNIZE_LANGUAGE = "recognize_language";
    public static final String LANGUAGE_DEFAULT = "zh";
    public static final String LANGUAGE_YUE = "zh-yue";

    /**
     * What persists is the stored string, not the constant name: KEY_DEVICE_ACCESS_TOKEN saves
     * under app_access_token, and changing any value leaves previously saved data unreachable.
     */
    public static final String KEY_DEVICE_ACCESS_TOKEN = "app_access_token";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_EXPIRESIN = "expires_in";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";

    public static final String PERMISSION_READ_CONTACTS = "permission_read_contacts";

    public static final String KEY_NAVIGATION_MODE = "navigation_mode";
    public static final String KEY_NAVIGATION_NIGHT = "navigation_night";
    public static final String KEY_ELECTRONIC_EYE = "electronic_eye";
    public static final String KEY_AIMLESS_MODE = "aimless_mode";
    public static final String KEY_ROUTE_PREFERENCE_CONGESTION = "route_preference_congestion";
    public static final String KEY_ROUTE_PREFERENCE_AVOID_COST = "route_preference_cost";
    public static final String KEY_ROUTE_PREFERENCE_AVOID_SPEED = "route_preference_avoid_speed";
    public static final String KEY_ROUTE_PREFERENCE_HIGHT_SPEED = "route_preference_hight_speed";

    public static final String AD_INFO = "ad_info";

    public static SharedPreferences from(Context context) {
        return moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    private static SharedPreferences.Editor edit(Context context) {
        return from(context).edit();
    }

    /**
     * Each put builds its own editor, so several puts in a row are separate apply() calls rather
     * than one batch.
     */
    public static void putBoolean(Context context, String key, boolean value) {
        edit(context).putBoolean(key, value).apply();
    }

    /**
     * A key that was never written reads as false.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return from(context).getBoolean(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        edit(context).putString(key, value).apply();
    }

    /**
     * Returns null when the key has never been written.
     */
    public static String getString(Context context, String key) {
        return from(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defaultValue) {
        return from(context).getString(key, defaultValue);
    }

    public static void putInt(Context context, String key, int value) {
        edit(context).putInt(key, value).apply();
    }

    /**
     * Reading a key stored with another type, e.g. as a String, throws ClassCastException from
     * SharedPreferences.
     */
    public static int getInt(Context context, String key, int defaultValue) {
        return from(context).getInt(key, defaultValue);
    }

    public static void putLong(Context context, String key, long value) {
        edit(context).putLong(key, value).apply();
    }

    /**
     * An absent key reads as 0, so a stored 0 and a missing value look the same.
     */
    public static long getLong(Context context, String key) {
        return from(context).getLong(key, 0);
    }
}
