/* Stand-in for AMap's com.amap.api.navi.AMapNaviViewOptions (not usable here): display options of the navigation view, kept as set; AMapNaviView follows autoLockCar. */
package com.amap.api.navi;

import android.graphics.Bitmap;
import android.graphics.Rect;

/**
 * Only autoLockCar has an effect in this stub. Every other flag, rect and bitmap is stored for
 * toString alone, whereas AMap's view applies them to its drawing and layout.
 */
public class AMapNaviViewOptions {
    boolean autoDrawRoute = true;
    boolean trafficBarEnabled = true;
    boolean layoutVisible = true;
    boolean afterRouteAutoGray;
    boolean trafficLine = true;
    boolean naviArrowVisible = true;
    boolean cameraInfoUpdateEnabled = true;
    boolean autoLockCar = true;
    boolean autoChangeZoom = true;
    boolean autoNightMode;
    boolean naviNight;
    Rect crossLandscape, crossPortrait;
    Bitmap carBitmap, fourCornersBitmap;

    public void setAutoDrawRoute(boolean enabled) {
        autoDrawRoute = enabled;
    }

    public void setTrafficBarEnabled(boolean enabled) {
        trafficBarEnabled = enabled;
    }

    public void setLayoutVisible(boolean visible) {
        layoutVisible = visible;
    }

    public void setAfterRouteAutoGray(boolean enabled) {
        afterRouteAutoGray = enabled;
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void setNaviArrowVisible(boolean visible) {
        naviArrowVisible = visible;
    }

    public void setCameraInfoUpdateEnabled(boolean enabled) {
        cameraInfoUpdateEnabled = enabled;
    }

    public void setAutoLockCar(boolean enabled) {
        autoLockCar = enabled;
    }

    public void setAutoChangeZoom(boolean enabled) {
        autoChangeZoom = enabled;
    }

    public void setAutoNaviViewNightMode(boolean enabled) {
        autoNightMode = enabled;
    }

    public void setNaviNight(boolean night) {
        naviNight = night;
    }

    public void setCrossLocation(Rect landscape, Rect portrait) {
        crossLandscape = landscape;
        crossPortrait = portrait;
    }

    public void setCarBitmap(Bitmap bitmap) {
        carBitmap = bitmap;
    }

    public void setFourCornersBitmap(Bitmap bitmap) {
        fourCornersBitmap = bitmap;
    }

    @Override
    public String toString() {
        return "AMapNaviViewOptions{autoDrawRoute=" + autoDrawRoute + ", trafficBar=" + trafficBarEnabled
                + ", layoutVisible=" + layoutVisible + ", autoGray=" + afterRouteAutoGray + ", trafficLine=" + trafficLine
                + ", arrow=" + naviArrowVisible + ", cameraInfo=" + cameraInfoUpdateEnabled + ", autoLockCar=" + autoLockCar
                + ", autoChangeZoom=" + autoChangeZoom + ", autoNight=" + autoNightMode + ", night=" + naviNight
                + ", cross=" + crossLandscape + "/" + crossPortrait + ", car=" + (carBitmap != null)
                + ", corners=" + (fourCornersBitmap != null) + "}";
    }
}
