/* Stand-in for AMap's com.amap.api.navi.model.AMapServiceAreaInfo (not usable here): appears only in AMapNaviListener signatures; the app reads nothing from it (the stand-in has no service-area data). */
package com.amap.api.navi.model;

public class AMapServiceAreaInfo {
    AMapServiceAreaInfo() {
    }
}
