/* Stand-in for AMap's com.amap.api.navi.model.AMapNaviRouteNotifyData (not usable here): appears only in AMapNaviListener signatures; the app reads nothing from it. */
package com.amap.api.navi.model;

public class AMapNaviRouteNotifyData {
    AMapNaviRouteNotifyData() {
    }
}
