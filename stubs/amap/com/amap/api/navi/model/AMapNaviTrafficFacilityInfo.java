/*
 * Stand-in for AMap's com.amap.api.navi.model.AMapNaviTrafficFacilityInfo (not usable here): a road-side facility
 * (type 4 speed camera, 5 monitoring camera) at coorX = longitude, coorY = latitude, with its speed limit in km/h.
 * Plain fields only (the app logs it with Gson).
 */
package com.amap.api.navi.model;

public class AMapNaviTrafficFacilityInfo {
    private final int broadcastType;
    private final double coorX;
    private final double coorY;
    private final int limitSpeed;

    public AMapNaviTrafficFacilityInfo(int broadcastType, double coorX, double coorY, int limitSpeed) {
        this.broadcastType = broadcastType;
        this.coorX = coorX;
        this.coorY = coorY;
        this.limitSpeed = limitSpeed;
    }

    public int getBroadcastType() {
        return broadcastType;
    }

    public double getCoorX() {
        return coorX;
    }

    public double getCoorY() {
        return coorY;
    }

    public int getLimitSpeed() {
        return limitSpeed;
    }
}
