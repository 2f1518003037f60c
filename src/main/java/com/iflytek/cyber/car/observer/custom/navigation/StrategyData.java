/*
 * Gson target for a Strategy template; the public field is read directly.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

public class StrategyData {
    public String strategy;
}
