/*
 * Gives static, view-free access to the aimless-mode flag and current speed of one CustomMapView.
 * The view is held through a soft reference that init sets and destroy drops, and each query falls
 * back to false or 0 when no view is registered or it has been reclaimed.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import com.amap.api.navi.model.AMapNaviLocation;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.ref.SoftReference;

public class AimlessModeController {
    private static SoftReference<CustomMapView> mapViewReference;

    public static void init(CustomMapView mapView) {
        // Replaces any earlier reference, so only the most recently registered view is consulted.
        mapViewReference = new SoftReference<>(mapView);
    }

    public static void destroy() {
        if (mapViewReference != null) {
            mapViewReference.clear();
            mapViewReference = null;
        }
    }

    public static boolean isAimlessMode() {
        if (mapViewReference == null) {
            return false;
        }
        CustomMapView mapView = mapViewReference.get();
        return mapView != null && mapView.isAimlessMode();
    }

    public static float getCurrentSpeed() {
        if (mapViewReference == null) {
            return 0;
        }
        CustomMapView mapView = mapViewReference.get();
        if (mapView == null) {
            return 0;
        }
        // Null after the view pauses or before an accurate fix arrives, which yields speed 0.
        AMapNaviLocation location = mapView.getCurrentLocation();
        if (location == null) {
            return 0;
        }
        L.e("  getCurrentSpeed=" + location.getSpeed());
        return location.getSpeed();
    }

    public static boolean isMute() {
        // Always returns false.
        return false;
    }

}
