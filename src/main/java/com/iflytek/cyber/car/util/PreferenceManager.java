/*
 * Holds the preference key names and static helpers for reading and writing them. Every call goes
 * to the default SharedPreferences from the moe.shizuku preference library. Each put opens its own
 * editor and calls apply, so every key is written in a separate step: the in-memory value changes
 * at once and the disk write happens in the background.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_ACCESS_TOKEN = "access_token";
    public static final String KEY_REFRESH_TOKEN = "refresh_token";
    public static final String KEY_EXPIRESIN = "expires_in";
    public static final String KEY_CREATED_AT = "created_at";
    public static final String KEY_NAVIGATION_MODE = "navigation_mode";
    public static final String KEY_NAVIGATION_NIGHT = "navigation_night";
    public static final String KEY_DEBUG = "debug";
    public static final String KEY_NAVIGATION_SCREEN_MODE = "navigation_screen_mode";
    public static final String KEY_CHECK_UPDATE = "check_update";
    public static final String KEY_LONGITUDE = "longitude";
    public static final String KEY_LATITUDE = "latitude";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_HELP_VERSION = "help_version";
    public static final String KEY_FIRST_ENTER = "first";
    public static final String KEY_EMULATOR_ENABLE = "emulator_enable";
    public static final String KEY_EMULATOR_SPEED = "emulator_speed";
    public static final String KEY_ELECTRONIC_EYE = "electronic_eye";
    /**
     * Plain int default; no getter here uses it, so callers must pass it themselves.
     */
    public final static int DEFAULT_EMULATOR_SPEED = 40;
    public static final String KEY_AIMLESS_MODE = "aimless_mode";
    public static final String KEY_FIELD_MODE ="field_mode";
    public static final String KEY_ROUTE_PREFERENCE_AVOID_COST = "route_preference_cost";
    public static final String KEY_ROUTE_PREFERENCE_AVOID_SPEED = "route_preference_avoid_speed";
    public static final String KEY_ROUTE_PREFERENCE_CONGESTION = "route_preference_congestion";
    public static final String KEY_ROUTE_PREFERENCE_HIGHT_SPEED = "route_preference_hight_speed";
    public static final String KEY_VOICE_VOLUME = "voice_volume";
    public static final String KEY_ADDRESS ="address_json";
    public static final String KEY_LOAD_FAILED="load_address_failed";
    public static final String KEY_GESTURE_WAKEUP = "gesture_wakeup";

    /**
     * Every helper below goes through this method, so they all read and write one shared
     * preference file.
     */
    public static SharedPreferences from(Context context) {
        return moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * A new editor for each call. Editors are not reused between puts.
     */
    private static SharedPreferences.Editor edit(Context context) {
        return from(context).edit();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        edit(context).putBoolean(key, value).apply();
    }

    /**
     * Returns false when the key is missing.
     */
    public static boolean getBoolean(Context context, String key) {
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return from(context).getBoolean(key, defaultValue);
    }

    public static void putString(Context context, String key, String value) {
        edit(context).putString(key, value).apply();
    }

    /**
     * Returns null when the key is missing.
     */
    public static String getString(Context context, String key) {
        return from(context).getString(key, null);
    }

    public static String getString(Context context, String key, String defValue) {
        return from(context).getString(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        edit(context).putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return from(context).getInt(key, defValue);
    }

    public static void putLong(Context context, String key, long value) {
        edit(context).putLong(key, value).apply();
    }

    /**
     * Returns 0 when the key is missing. There is no overload that takes a default.
     */
    public static long getLong(Context context, String key) {
        return from(context).getLong(key, 0);
    }
}
