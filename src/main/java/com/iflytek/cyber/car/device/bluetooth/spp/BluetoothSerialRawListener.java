/*
 * Callbacks carrying raw bytes read from or written to the serial link.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

public interface BluetoothSerialRawListener {
    void onBluetoothSerialReadRaw(byte[] data);

    void onBluetoothSerialWriteRaw(byte[] data);
}
