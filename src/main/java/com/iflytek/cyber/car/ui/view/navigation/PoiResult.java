/*
 * Plain holder for a destination: latitude, longitude and display name, all public and mutable.
 */
package com.iflytek.cyber.car.ui.view.navigation;

/**
 * 一个目的地：经纬度与名称（语音指令中的 positions 也按此解析）
 */
public class PoiResult {
    public double lat;
    public double lng;
    public String name;

    public PoiResult(double lat, double lng, String name) {
        this.lat = lat;
        this.lng = lng;
        this.name = name;
    }
}
