package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * Gson target for an EnableDigital template (电子眼播报); a missing enable field reads as false.
 */
public class SetDigitalData {
    private boolean enable;

    public boolean getEnable() {
        return enable;
    }
}
