/*
 * Callbacks from the serial Bluetooth link: adapter support and state, connection progress, data
 * read as text or bytes, and text written.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

public interface BluetoothSerialListener {

    void onBluetoothNotSupported();

    void onBluetoothDisabled();

    void onBluetoothDeviceDisconnected();

    void onConnectingBluetoothDevice();

    void onBluetoothDeviceConnected(String name, String address);

    void onBluetoothSerialRead(String message);

    void onBluetoothSerialRead(byte[] data);

    void onBluetoothSerialWrite(String message);

}
