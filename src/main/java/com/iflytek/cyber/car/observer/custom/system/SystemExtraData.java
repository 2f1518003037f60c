package com.iflytek.cyber.car.observer.custom.system;

/**
 * Gson target for the System templates that carry a value (BringhtnessValue, OpenApp,
 * SetVolume). The value is always read as a string.
 */
public class SystemExtraData {
    private String value;

    public String getValue() {
        return value;
    }
}
