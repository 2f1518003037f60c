/* Stand-in for AMap's com.amap.api.navi.model.AMapCalcRouteResult (not usable here): appears only in AMapNaviListener signatures; the app reads nothing from it and the stand-in reports routes through onCalculateRouteSuccess(int[]) / onCalculateRouteFailure(int). */
package com.amap.api.navi.model;

public class AMapCalcRouteResult {
    AMapCalcRouteResult() {
    }
}
