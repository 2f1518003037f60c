/* Stand-in for AMap's com.amap.api.navi.model.AMapNaviStep (not usable here): one step of a route, as far as the app reads it. */
package com.amap.api.navi.model;

public class AMapNaviStep {
    private final int trafficLightNumber;

    public AMapNaviStep(int trafficLightNumber) {
        this.trafficLightNumber = trafficLightNumber;
    }

    public int getTrafficLightNumber() {
        return trafficLightNumber;
    }
}
