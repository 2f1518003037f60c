/* Stand-in for AMap's com.amap.api.location.AMapLocationListener (not usable here): receives the client's fixes. */
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
