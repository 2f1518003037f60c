/* Stand-in for AMap's com.amap.api.maps.model.MyLocationStyle (not usable here): chained settings of the my-location layer, kept as given. */
package com.amap.api.maps.model;

public final class MyLocationStyle {
    private long interval = 2000;
    private int strokeColor;
    private int radiusFillColor;
    private BitmapDescriptor icon;
    private int type;

    /**
     * Only stored here; AMap's SDK locates at this interval, but this stub's map always uses 2000
     * ms.
     */
    public MyLocationStyle interval(long interval) {
        this.interval = interval;
        return this;
    }

    public MyLocationStyle strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public MyLocationStyle radiusFillColor(int color) {
        this.radiusFillColor = color;
        return this;
    }

    public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MyLocationStyle myLocationType(int type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return "MyLocationStyle{interval=" + interval + ", type=" + type + ", stroke=" + Integer.toHexString(strokeColor)
                + ", fill=" + Integer.toHexString(radiusFillColor) + ", icon=" + (icon != null) + "}";
    }
}
