/*
 * Keeps one shared navigation session: the map view, the start and end points, the last reported
 * location and navigation info, and an optional exit listener. The expected order is to call init
 * with a view and points, then calculate, then reCalculate or reCalculateWithNewEndPoint while the
 * session is active. Calling destroy or stopNavigation ends the session. Whether a session is
 * active depends only on naviView being non-null. The route type comes from HeadsetChecker's
 * navigation type. "walk" and "ride" use single-route calls, and any other value uses a
 * multi-route drive calculation built from the preference strategy.
 */
package com.iflytek.cyber.car.navi;

import android.content.Context;
import android.widget.Toast;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;

import java.util.ArrayList;
import java.util.List;

public class RealNaviController {
    /**
     * The single shared instance is created lazily by get().
     */
    private static volatile RealNaviController controller;
    private AMapNaviView naviView;
    private AMapNavi aMapNavi;
    private PoiItem startPoi, endPoi;
    private AMapNaviLocation currentLocation;
    private NaviInfo currentInfo;
    private NaviControl control;
    /**
     * Starts out true and is changed only through setReport.
     */
    private boolean isReport = true;

    public boolean isReport() {
        return isReport;
    }

    public void setReport(boolean report) {
        isReport = report;
    }

    /**
     * Creates the instance on the first call and returns the same one afterwards.
     */
    public static RealNaviController get() {
        if (controller == null) {
            controller = new RealNaviController();
        }
        return controller;
    }

    /**
     * Must be called before calculate or reCalculate, because those use aMapNavi, which is set
     * only here.
     */
    public void init(AMapNaviView naviView, PoiItem startPoi, PoiItem endPoi) {
        this.naviView = naviView;
        this.startPoi = startPoi;
        this.endPoi = endPoi;
        this.aMapNavi = AMapNavi.getInstance(naviView.getContext());
    }

    /**
     * Does nothing unless a session is active. It clears naviView so that isNavigating becomes
     * false, and drops the exit listener.
     */
    public void destroy() {
        if (isNavigating()) {
            aMapNavi.stopNavi();
            aMapNavi.destroy();
            this.naviView = null;
            removeNaviControl();
        }
    }

    /**
     * Notifies the registered listener, if there is one; the session itself is left running.
     */
    public void exitNavi(){
        if (control != null) {
            control.onExit();
        }
    }

    public void changeStartPoiItem(Context context) {
    }

    public void setCurrentLocation(AMapNaviLocation currentLocation) {
        this.currentLocation = currentLocation;
    }

    public boolean isNavigating() {
        return naviView != null;
    }

    public void stopNavigation() {
        if (isNavigating()) {
            destroy();
        }
    }

    /**
     * Returns 0 when no location has been reported yet.
     */
    public float getCurrentSpeed() {
        if (currentLocation != null) return currentLocation.getSpeed();
        return 0;
    }

    /**
     * Does nothing unless a session is active. If the last location passes
     * NaviUtils.isLocationAvailable, it becomes the new start point; otherwise the previous
     * startPoi is kept. The end point is always replaced.
     */
    public void reCalculateWithNewEndPoint(NaviLatLng naviLatLng) {
        if (!isNavigating()) return;

        List<NaviLatLng> startLatLngList = new ArrayList<>();
        List<NaviLatLng> endLatLngList = new ArrayList<>();
        if (NaviUtils.isLocationAvailable(currentLocation)) {
            NaviLatLng gpsLatLng = currentLocation.getCoord();
            startPoi = new PoiItem("我的位置", new LatLonPoint(gpsLatLng.getLatitude(), gpsLatLng.getLongitude()), "", "");
        }
        endPoi = new PoiItem("目的地", new LatLonPoint(naviLatLng.getLatitude(), naviLatLng.getLongitude()), "", "");

        NaviLatLng startLatLng = new NaviLatLng(startPoi.getLatLonPoint().getLatitude(),
                startPoi.getLatLonPoint().getLongitude());
        NaviLatLng endLatLng = new NaviLatLng(endPoi.getLatLonPoint().getLatitude(),
                endPoi.getLatLonPoint().getLongitude());
        startLatLngList.add(startLatLng);
        endLatLngList.add(endLatLng);
        if (HeadsetChecker.get().getNaviType().equals("walk")) {
            aMapNavi.calculateWalkRoute(startLatLng, endLatLng);
        } else if (HeadsetChecker.get().getNaviType().equals("ride")) {
            aMapNavi.calculateRideRoute(startLatLng, endLatLng);
        } else {
            // The waypoint list is null, and the strategy asks for multiple routes.
            aMapNavi.calculateDriveRoute(startLatLngList, endLatLngList, null,
                    NaviUtils.getPreferenceStrategy(naviView.getContext(), true));
        }
    }

    /**
     * Shows a toast and returns when no start point is known. The start and end points given to
     * init are used as they are.
     */
    public void calculate(Context context) {
        if (startPoi == null) {
            Toast.makeText(context, "手机未打开GPS，无法获取当前位置", Toast.LENGTH_LONG).show();
            return;
        }
        List<NaviLatLng> startLatLngList = new ArrayList<>();
        List<NaviLatLng> endLatLngList = new ArrayList<>();
        NaviLatLng startLatLng = new NaviLatLng(startPoi.getLatLonPoint().getLatitude(),
                startPoi.getLatLonPoint().getLongitude());
        NaviLatLng endLatLng = new NaviLatLng(endPoi.getLatLonPoint().getLatitude(),
                endPoi.getLatLonPoint().getLongitude());

        startLatLngList.add(startLatLng);
        endLatLngList.add(endLatLng);
        if (HeadsetChecker.get().getNaviType().equals("walk")) {
            aMapNavi.calculateWalkRoute(startLatLng, endLatLng);
        } else if (HeadsetChecker.get().getNaviType().equals("ride")) {
            aMapNavi.calculateRideRoute(startLatLng, endLatLng);
        } else {
            aMapNavi.calculateDriveRoute(startLatLngList, endLatLngList, null,
                    NaviUtils.getPreferenceStrategy(context, true));
        }
    }

    public void reCalculate(Context context) {
        // Recalculates over the library's current route with the latest preference strategy,
        // asking for multiple routes.
        aMapNavi.reCalculateRoute(NaviUtils.getPreferenceStrategy(context, true));
    }

    public AMapNaviLocation getCurrentLocation() {
        return currentLocation;
    }

    public void setCurrentInfo(NaviInfo currentInfo) {
        this.currentInfo = currentInfo;
    }

    public NaviInfo getCurrentInfo() {
        return currentInfo;
    }

    /**
     * Sets the listener that exitNavi calls; removeNaviControl or destroy clears it.
     */
    public void setControl(NaviControl control) {
        this.control = control;
    }

    public void removeNaviControl() {
        this.control = null;
    }

    public interface NaviControl {
        void onExit();
    }

}
