/* Stand-in for AMap's com.amap.api.navi.model.AMapLaneInfo (not usable here): appears only in AMapNaviListener signatures; the app reads nothing from it (the stand-in has no lane data). */
package com.amap.api.navi.model;

public class AMapLaneInfo {
    AMapLaneInfo() {
    }
}
