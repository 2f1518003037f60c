/*
 * Stand-in for AMap's com.amap.api.navi.model.AimLessModeCongestionInfo (not usable here): congestion ahead in
 * cruise mode (status 1 smooth .. 4 very jammed, length in metres, time in seconds). Plain fields only (the app
 * logs it with Gson). The stand-in has no traffic data, so it never reports one; the class carries what the app reads.
 */
package com.amap.api.navi.model;

public class AimLessModeCongestionInfo {
    private final int congestionStatus;
    private final int length;
    private final int time;

    public AimLessModeCongestionInfo(int congestionStatus, int length, int time) {
        this.congestionStatus = congestionStatus;
        this.length = length;
        this.time = time;
    }

    public int getCongestionStatus() {
        return congestionStatus;
    }

    public int getLength() {
        return length;
    }

    public int getTime() {
        return time;
    }
}
