/*
 * Gson target for a UiMode template; the public field is read directly.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

public class UiModeData {
    public String mode;
}
