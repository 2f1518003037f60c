/* Stand-in for AMap's com.autonavi.tbt.TrafficFacilityInfo (not usable here): appears only in an AMapNaviListener signature; the app reads nothing from it. */
package com.autonavi.tbt;

public class TrafficFacilityInfo {
    TrafficFacilityInfo() {
    }
}
