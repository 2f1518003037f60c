package com.iflytek.cyber.car.device.bluetooth;

import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;

import com.iflytek.cyber.car.device.bluetooth.spp.SppController;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Set;

import static org.robolectric.Shadows.shadowOf;

/**
 * A voice box as the phone's Bluetooth sees it, over Robolectric's Bluetooth shadows: found by a
 * scan, paired, connected over A2DP (with the broadcasts Android sends), and an SPP link whose
 * bytes a test reads and writes.
 */
public class BluetoothBox {
    private static BluetoothA2dp a2dp;
    private final Application app;
    public final BluetoothDevice device;

    /**
     * Bluetooth on, an A2DP proxy, no box connected; forgets the links and the device authorisation
     * state a previous test left (the app keeps them in process-wide singletons and statics).
     */
    public static void setUpHost(Application app) {
        ReflectionHelpers.setStaticField(SppController.class, "controller", null);
        ReflectionHelpers.setStaticField(HeadsetChecker.class, "checker", null);
        HeadsetChecker.name = "";
        com.iflytek.cyber.car.CarApp.from(app).setReconnectState(2);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    public BluetoothBox(Application app, String name, String address) {
        this.app = app;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    /** Discovery reports the box. */
    public void found() {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    public void pair() {
        shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = new HashSet<>(BluetoothAdapter.getDefaultAdapter().getBondedDevices());
        bonded.add(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
    }

    /** The box is paired and its A2DP link comes up. */
    public void connectA2dp() {
        pair();
        // Android gives each SPP link a new socket; Robolectric keeps one, closed once the app drops a link
        BluetoothSocket socket = ReflectionHelpers.getStaticField(ShadowBluetoothDevice.class, "bluetoothSocket");
        if (socket != null && !socket.isConnected()) {
            ReflectionHelpers.setStaticField(ShadowBluetoothDevice.class, "bluetoothSocket", null);
        }
        shadowOf(a2dp).addDevice(device, BluetoothProfile.STATE_CONNECTED);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        connectionState(BluetoothProfile.STATE_CONNECTED);
    }

    public void disconnectA2dp() {
        shadowOf(a2dp).removeDevice(device);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_DISCONNECTED);
        connectionState(BluetoothProfile.STATE_DISCONNECTED);
    }

    private void connectionState(int state) {
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, state)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
    }

    private ShadowBluetoothSocket spp() throws IOException {
        return shadowOf(device.createRfcommSocketToServiceRecord(null));
    }

    /** The box writes these bytes on the SPP link. */
    public void send(byte[] data) throws IOException {
        spp().getInputStreamFeeder().write(data);
        spp().getInputStreamFeeder().flush();
    }

    /** What the app has written on the SPP link since the last call. */
    public byte[] received() throws IOException {
        InputStream sink = spp().getOutputStreamSink();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        while (sink.available() > 0) {
            out.write(sink.read());
        }
        return out.toByteArray();
    }
}
