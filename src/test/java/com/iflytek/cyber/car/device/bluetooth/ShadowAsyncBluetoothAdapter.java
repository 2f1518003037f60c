package com.iflytek.cyber.car.device.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

/**
 * Robolectric's adapter, except that a profile proxy reaches its listener later on the main looper,
 * as the Bluetooth service's binder callback does on a phone (Robolectric calls it back at once).
 */
@Implements(BluetoothAdapter.class)
public class ShadowAsyncBluetoothAdapter extends ShadowBluetoothAdapter {

    @Implementation
    @Override
    protected boolean getProfileProxy(Context context, BluetoothProfile.ServiceListener listener, int profile) {
        new Handler(Looper.getMainLooper()).post(() -> ShadowAsyncBluetoothAdapter.super.getProfileProxy(context, listener, profile));
        return true;
    }
}
