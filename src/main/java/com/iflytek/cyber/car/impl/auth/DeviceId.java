/*
 * Returns the stored "username" preference as the device id; each call to get builds a new
 * instance.
 */
package com.iflytek.cyber.car.impl.auth;

import android.content.Context;

import com.iflytek.cyber.car.database.PreferenceManager;

public class DeviceId {
    private Context context;

    private DeviceId(Context context) {
        this.context = context;
    }

    public static String get(Context context) {
        return new DeviceId(context).getDeviceId();
    }

    private String getDeviceId() {
        return PreferenceManager.getString(context, "username");
    }
}
