/* Stand-in for AMap's com.amap.api.navi.model.AMapModelCross (not usable here): appears only in AMapNaviListener signatures; the app reads nothing from it (the stand-in has no 3D cross views). */
package com.amap.api.navi.model;

public class AMapModelCross {
    AMapModelCross() {
    }
}
