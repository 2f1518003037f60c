/* Stand-in for AMap's com.amap.api.navi.model.AMapTrafficStatus (not usable here): the traffic status (0 unknown, 1 smooth, 2 slow, 3 jam, 4 very jam) of a stretch of route and its length in metres. */
package com.amap.api.navi.model;

public class AMapTrafficStatus {
    private final int status;
    private final int length;

    public AMapTrafficStatus(int status, int length) {
        this.status = status;
        this.length = length;
    }

    public int getStatus() {
        return status;
    }

    public int getLength() {
        return length;
    }
}
