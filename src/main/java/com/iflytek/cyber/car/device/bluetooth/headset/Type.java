package com.iflytek.cyber.car.device.bluetooth.headset;

/**
 * REQUEST/RESPONSE and WAKE_BY_KEY/WAKE_BY_WORD share the values 1 and 2, so the field being read
 * decides the meaning.
 */
public interface Type {

    /**
     * 请求
     */
    int REQUEST = 0x01;

    /**
     * 响应
     */
    int RESPONSE = 0x02;

    /**
     * 唤醒方式 按键唤醒
     */
    int WAKE_BY_KEY = 0x01;

    /**
     * 唤醒方式 关键字唤醒
     */
    int WAKE_BY_WORD = 0x02;

}
