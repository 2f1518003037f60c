/* Stand-in for AMap's com.amap.api.navi.AMapNaviViewListener (not usable here): exactly the callbacks the app's implementation overrides; AMapNaviView calls onLockMap and onNaviViewLoaded. */
package com.amap.api.navi;

public interface AMapNaviViewListener {
    void onNaviSetting();

    void onNaviCancel();

    boolean onNaviBackClick();

    void onNaviMapMode(int mode);

    void onNaviTurnClick();

    void onNextRoadClick();

    void onScanViewButtonClick();

    void onLockMap(boolean locked);

    void onNaviViewLoaded();

    void onMapTypeChanged(int type);

    void onNaviViewShowMode(int mode);
}
