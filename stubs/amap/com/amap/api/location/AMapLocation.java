/*
 * Stand-in for AMap's com.amap.api.location.AMapLocation (not usable here): an android Location plus the
 * reverse-geocoded address fields the app reads.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private final String address;
    private final String description;
    private final String province;
    private final String city;
    private final String buildingId;

    AMapLocation(String address, String description, String province, String city, String buildingId) {
        super("amap");
        this.address = address;
        this.description = description;
        this.province = province;
        this.city = city;
        this.buildingId = buildingId;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getBuildingId() {
        return buildingId;
    }

    /** 0, a fix: the stand-in always has a position from its setting. */
    public int getErrorCode() {
        return 0;
    }
}
