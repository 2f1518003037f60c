/* Stand-in for AMap's com.amap.api.navi.model.AMapNaviLocation (not usable here): a position reported by the navigation engine; speed in km/h, accuracy in metres. */
package com.amap.api.navi.model;

public class AMapNaviLocation {
    private final NaviLatLng coord;
    private final float speed;
    private final float accuracy;

    public AMapNaviLocation(NaviLatLng coord, float speed, float accuracy) {
        this.coord = coord;
        this.speed = speed;
        this.accuracy = accuracy;
    }

    public NaviLatLng getCoord() {
        return coord;
    }

    public float getSpeed() {
        return speed;
    }

    public float getAccuracy() {
        return accuracy;
    }

    @Override
    public String toString() {
        return coord + " " + speed + "km/h ±" + accuracy + "m";
    }
}
