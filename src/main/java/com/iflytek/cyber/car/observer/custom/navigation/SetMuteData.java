package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * Gson target for a SetMute template; a missing mute field reads as false.
 */
public class SetMuteData {
    private boolean mute;

    public boolean getMute() {
        return mute;
    }
}
