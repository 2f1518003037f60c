package com.iflytek.cyber.car.observer.custom.navigation;

/**
 * Gson target for a StopNavigation template; only token is read.
 */
public class StopNavigationData {
    private String token;

    public String getToken() {
        return token;
    }
}
