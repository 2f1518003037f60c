/*
 * Keeps process-wide static navigation state around one CustomNaviView and the AMapNavi singleton.
 * init registers a listener that records the latest location and, once navigation has started, the
 * latest NaviInfo. Start, stop, continue and recalculation requests are forwarded to the
 * registered view, mostly behind a null check. destroy unregisters the listener, clears cached
 * state, stops and destroys AMapNavi and drops the view, so init must run again before the
 * controller acts. It also turns stored route preferences into an AMapNavi strategy and holds
 * start and end POIs set from within the package.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.Nullable;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviListener;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapLaneInfo;
import com.amap.api.navi.model.AMapModelCross;
import com.amap.api.navi.model.AMapNaviCameraInfo;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviInfo;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviRouteNotifyData;
import com.amap.api.navi.model.AMapNaviTrafficFacilityInfo;
import com.amap.api.navi.model.AMapServiceAreaInfo;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.PoiItem;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.database.PreferenceManager;

public class NaviController {
    /**
     * Chinese messages for route-planning and service errors, one per constant. Nothing in this
     * class maps error codes to them.
     */
    public static class ErrorText {
        public static String INVALID_USER_KEY = "用户key非法或过期（请检查key是否正确）";
        public static String SERVICE_NOT_EXIST = "请求服务不存在。";
        public static String OUT_OF_SERVICE = "使用路径规划服务接口时可能出现该问题，规划点（包括起点、终点、途经点）不在中国陆地范围内";
        public static String OVER_DIRECTION_RANGE = "使用路径规划服务接口时可能出现该问题，路线计算失败，通常是由于道路起点和终点距离过长导致";
        public static String ERROR_ENDPOINT = "终点错误";
        public static String ERROR_ENCODER = "算路服务端编码失败";
        public static String ERROR_PROTOCOL = "请求协议非法。";
        public static String DISABLE_RESTRICT = "无法躲避限行区域。";
        public static String ERROR_CONNECTION = "网络超时或网络失败。";
        public static String ERROR_STARTPOINT = "起点错误";
        public static String INVALID_USER_SCODE = "MD5安全码未通过验证,需要开发者判定key绑定的SHA1,package是否与sdk包里的一致.";
        public static String USERKEY_PLAT_NOMATCH = "请求中使用的key与绑定平台不符，例如：开发者申请的是js api的key，却用来调web服务接口";
        public static String ERROR_DISTANCE = "起点/终点/途经点的距离太长(距离＞6000km)";
        public static String UNKNOWN_ERROR = "未知错误(可能是由于连接的网络无法访问外网)";
        public static String INSUFFICIENT_PRIVILEGES = "无权限访问此服务。";
        public static String OVER_QUOTA = "请求超出配额。";
        public static String INVALID_PARAMS = "请求参数非法。";
        public static String SERVICE_RESPONSE_ERROR = "请求服务响应错误。";
        public static String ERROR_WAYPOINT = "途经点错误";
        public static String ERROR_NOROADFORSTARTPOINT = "起点没有找到道路。";
        public static String ERROR_NOROADFORENDPOINT = "终点没有找到道路";
        public static String ERROR_NOROADFORWAYPOINT = "途径点没有找到道路";
        public static String ACCESS_TOO_FREQUENT = "单位时间内访问过于频繁";
        public static String ERROR_PREVIEW = "路径数据缺乏预览数据";
        public static String ERROR_BUF = "Buf数据格式错误";
    }

    public interface NaviCallback {
        void onNaviInfoUpdate(NaviInfo naviInfo);

        void onCalculateSucceed();

        void onCalculateFailed(int code, String info);

        void onStart();

        void onEnd();

        void onShowRouteChoose();

        void onCancel(boolean canceledByUser);
    }

    /**
     * Written by the listener on every location change, and cleared by both stop methods and
     * destroy.
     */
    private static AMapNaviLocation currentLocation;
    /**
     * Gates sNaviInfo. It is set true when navigation starts and false on stop or destroy, so info
     * arriving outside an active navigation is not kept.
     */
    private static boolean sNaviInfoStoring;
    private static NaviInfo sNaviInfo;
    /**
     * Most methods treat a null view as "not initialized" and return without acting.
     */
    @SuppressLint("StaticFieldLeak")
    private static CustomNaviView sCustomNaviView;
    private static OnAMapNaviListener onAMapNaviListener;

    /**
     * Set only through the package-private setters below. Nothing here clears them, so they
     * survive stop and destroy.
     */
    private static PoiItem startPoiItem;
    private static PoiItem endPoiItem;

    /**
     * Must run before the other methods, since startNavigation uses sCustomNaviView without a null
     * check. The AMapNavi instance is obtained with the view's context.
     */
    public static void init(CustomNaviView customNaviView) {
        sCustomNaviView = customNaviView;
        onAMapNaviListener = new OnAMapNaviListener();
        AMapNavi aMapNavi = AMapNavi.getInstance(sCustomNaviView.getContext());
        aMapNavi.addAMapNaviListener(onAMapNaviListener);
    }

    public static void destroy() {
        L.e("  NaviController  =   destroy");
        // Returns early when init never ran or destroy already ran, so a repeated destroy does
        // nothing.
        if (sCustomNaviView == null) {
            return;
        }
        // The listener is removed and the cached values cleared before AMapNavi is stopped and
        // destroyed. The view reference is dropped last because it supplied the context used here.
        AMapNavi aMapNavi = AMapNavi.getInstance(sCustomNaviView.getContext());
        aMapNavi.removeAMapNaviListener(onAMapNaviListener);
        onAMapNaviListener = null;
        sNaviInfo = null;
        sNaviInfoStoring = false;
        currentLocation = null;
        aMapNavi.stopNavi();
        aMapNavi.destroy();
        sCustomNaviView = null;
    }

    public static boolean isNavigating() {
        return sCustomNaviView != null && sCustomNaviView.isNavigating();
    }

    public static void stopNavigation() {
        L.e("  NaviController  =   stopNavigation");
        if (sCustomNaviView != null && sCustomNaviView.isNavigating()) {
            sNaviInfo = null;
            sNaviInfoStoring = false;
            currentLocation = null;
            // Passes false, where stopNavigationDirect passes true; otherwise the two methods
            // match. Nothing happens unless the view reports that it is navigating.
            sCustomNaviView.stopNavigation(false);
        }
    }

    public static void stopNavigationDirect() {
        L.e("  NaviController  =   stopNavigationDirect");
        if (sCustomNaviView != null && sCustomNaviView.isNavigating()) {
            sNaviInfo = null;
            sNaviInfoStoring = false;
            currentLocation = null;
            sCustomNaviView.stopNavigation(true);
        }
    }

    /**
     * Reads four boolean preferences and passes them to strategyConvert in the order congestion,
     * avoid-speed, avoid-cost, high-speed, which differs from the order they are read. The
     * duplicated flag is passed through unchanged.
     */
    public static int getPreferenceStrategy(Context context, boolean duplicated) {
        boolean avoidCast = PreferenceManager.getBoolean(context, "route_preference_avoid_speed");
        boolean congestion = PreferenceManager.getBoolean(context, "route_preference_congestion");
        boolean avoidcost = PreferenceManager.getBoolean(context, "route_preference_cost");
        boolean highSpeed = PreferenceManager.getBoolean(context, "route_preference_hight_speed");
        L.e("avoidSpeed:" + avoidCast + " congestion:" + congestion + " avoidCost:" + avoidcost + " highSpeed：" + highSpeed);
        return AMapNavi.getInstance(context).strategyConvert(congestion, avoidCast, avoidcost, highSpeed, duplicated);
    }

    /**
     * Returns 0 when there is no location, including before init and after destroy, because
     * getCurrentLocation yields null then.
     */
    public static float getCurrentSpeed() {
        AMapNaviLocation aMapNaviLocation = getCurrentLocation();
        if (aMapNaviLocation != null) {
            return aMapNaviLocation.getSpeed();
        }
        return 0;
    }

    /**
     * Always returns null, so callers must handle null.
     */
    @Nullable
    public static String getAheadTrafficStatus() {
        return null;
    }

    /**
     * The status value is used directly as an index into navi_traffic_status_array. A status
     * outside the array's range throws ArrayIndexOutOfBoundsException.
     */
    private static String trafficStatusToEnd(Context context, AMapTrafficStatus aMapTrafficStatus) {
        String[] statuses = context.getResources().getStringArray(R.array.navi_traffic_status_array);
        return context.getString(R.string.traffic_status_with_end, statuses[aMapTrafficStatus.getStatus()]);
    }

    private static String trafficStatusSingle(Context context, AMapTrafficStatus aMapTrafficStatus) {
        String[] statuses = context.getResources().getStringArray(R.array.navi_traffic_status_array);
        return context.getString(R.string.traffic_status_with_length, getLengthFormat(context, aMapTrafficStatus.getLength()), statuses[aMapTrafficStatus.getStatus()]);
    }

    /**
     * Uses strict comparisons. Above 5000 m the lite format always gets 5, so 12000 gives 5. From
     * 2001 to 5000 the middle format gets kilometres as a float, so 3500 gives 3.5. From 1001 to
     * 2000 the full format does the same, so 1500 gives 1.5. At 1000 or below the length stays in
     * metres, so 1000 gives 1000.
     */
    private static String getLengthFormat(Context context, int length) {
        if (length > 1000 * 5) {
            return context.getString(R.string.traffic_length_unit_lite, 5);
        } else if (length > 1000 * 2) {
            return context.getString(R.string.traffic_length_unit_middle, length / 1000F);
        } else if (length > 1000 * 1) {
            return context.getString(R.string.traffic_length_unit_full, length / 1000F);
        }

        return context.getString(R.string.traffic_length_unit_lite_meter, length);
    }

    /**
     * Only onStartNavi, onLocationChange and onNaviInfoUpdate change state. The other callbacks
     * are empty or only log.
     */
    private static class OnAMapNaviListener implements AMapNaviListener {
        @Override
        public void onInitNaviFailure() {
        }

        @Override
        public void onInitNaviSuccess() {
        }

        @Override
        public void onStartNavi(int i) {
            // Turns on NaviInfo storing. Either stop method or destroy turns it off again.
            sNaviInfoStoring = true;
        }

        @Override
        public void onTrafficStatusUpdate() {
        }

        @Override
        public void onLocationChange(AMapNaviLocation aMapNaviLocation) {
            // Stored even before navigation starts. getCurrentLocation still returns null while no
            // view is registered.
            NaviController.currentLocation = aMapNaviLocation;
        }

        @Override
        public void onGetNavigationText(int i, String s) {

        }

        @Override
        public void onGetNavigationText(String s) {

        }

        @Override
        public void onEndEmulatorNavi() {

        }

        @Override
        public void onArriveDestination() {

        }

        @Override
        public void onCalculateRouteSuccess(int[] ints) {

        }

        @Override
        public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

        }

        @Override
        public void onCalculateRouteFailure(int i) {

        }

        @Override
        public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

        }

        @Override
        public void onReCalculateRouteForYaw() {
        }

        @Override
        public void onReCalculateRouteForTrafficJam() {
        }

        @Override
        public void onArrivedWayPoint(int i) {

        }

        @Override
        public void onGpsOpenStatus(boolean b) {

        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
            // Updates that arrive before onStartNavi, or after a stop or destroy reset the flag,
            // are dropped.
            if (sNaviInfoStoring) {
                sNaviInfo = naviInfo;
            }
        }

        @Override
        public void onNaviInfoUpdated(AMapNaviInfo aMapNaviInfo) {

        }

        @Override
        public void updateCameraInfo(AMapNaviCameraInfo[] aMapNaviCameraInfos) {
        }

        @Override
        public void updateIntervalCameraInfo(AMapNaviCameraInfo aMapNaviCameraInfo, AMapNaviCameraInfo aMapNaviCameraInfo1, int i) {
        }

        @Override
        public void onServiceAreaUpdate(AMapServiceAreaInfo[] aMapServiceAreaInfos) {

        }

        @Override
        public void showCross(AMapNaviCross aMapNaviCross) {
        }


        @Override
        public void hideCross() {

        }

        @Override
        public void showModeCross(AMapModelCross aMapModelCross) {
        }

        @Override
        public void hideModeCross() {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo[] aMapLaneInfos, byte[] bytes, byte[] bytes1) {
        }

        @Override
        public void showLaneInfo(AMapLaneInfo aMapLaneInfo) {

        }

        @Override
        public void hideLaneInfo() {
        }

        @Override
        public void notifyParallelRoad(int i) {

        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
            L.e("  电子眼=   OnUpdateTrafficFacility");
        }

        @Override
        public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {
            L.e("  电子眼=   OnUpdateTrafficFacility");
        }

        @Override
        public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {
            L.e("  电子眼=   OnUpdateTrafficFacility");
        }

        @Override
        public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {

        }

        @Override
        public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {

        }

        @Override
        public void onPlayRing(int i) {

        }


        @Override
        public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

        }
    }

    /**
     * Package-private, so only classes in the navigation package can set the POIs that the public
     * getters expose.
     */
    static void setStartPoiItem(PoiItem poiItem) {
        startPoiItem = poiItem;
    }

    static void setEndPoiItem(PoiItem poiItem) {
        endPoiItem = poiItem;
    }

    public static PoiItem getStartPoiItem() {
        return startPoiItem;
    }

    public static PoiItem getEndPoiItem() {
        return endPoiItem;
    }

    public static AMapNaviLocation getCurrentLocation() {
        L.e("  NaviController  =   getCurrentLocation");
        // Returns null without a registered view, even if a location is still cached.
        return sCustomNaviView == null ? null : currentLocation;
    }

    public static void continueNavigation() {
        if (sCustomNaviView != null) {
            // Posting runs the call on the view's UI thread. The condition is checked again inside
            // because destroy or a stop may run before the posted task executes.
            sCustomNaviView.post(() -> {
                if (sCustomNaviView != null && sCustomNaviView.isNavigating()) {
                    sCustomNaviView.continueNavigation();
                }
            });
        }
    }

    public static void reCalculateWithStrategy(int strategy) {
        if (sCustomNaviView == null) {
            return;
        }
        AMapNavi aMapNavi = AMapNavi.getInstance(sCustomNaviView.getContext());
        // Unlike the point-based recalculations, this goes to AMapNavi directly, after setting the
        // view's directive flag. A value from getPreferenceStrategy fits the int parameter.
        sCustomNaviView.setDirective(true);
        aMapNavi.reCalculateRoute(strategy);
    }

    public static void reCalculateWithNewEndPoint(NaviLatLng naviLatLng) {
        if (sCustomNaviView == null) {
            return;
        }

        // The point-based recalculations are handed entirely to the view, with no state kept here.
        sCustomNaviView.reCalculateWithNewEndPoint(naviLatLng);
    }

    public static void reCalculateWithWayPoint(NaviLatLng naviLatLng) {
        if (sCustomNaviView == null) {
            return;
        }

        sCustomNaviView.reCalculateWithWayPoint(naviLatLng);
    }

    public static void startNavigation(PoiItem endPoiItem) {
        L.e("  NaviController  =   startNavigation");
        // There is no null check, so calling this before init or after destroy throws
        // NullPointerException.
        sCustomNaviView.startNavigation(endPoiItem);
    }

    public static void startNavigation(PoiItem startPoiItem, PoiItem endPoiItem) {
        L.e("  NaviController  =   startNavigation2");
        sCustomNaviView.startNavigation(startPoiItem, endPoiItem);
    }

    public static void setReportNavigation(boolean report) {
        L.e("  NaviController  =   setReportNavigation");
        if (sCustomNaviView != null) {
            // Checked again after posting, because destroy may have run in between. Unlike
            // continueNavigation, this applies whether or not navigation is active.
            sCustomNaviView.post(() -> {
                if (sCustomNaviView != null) {
                    sCustomNaviView.setReportNavigation(report);
                }
            });
        }
    }

    /**
     * Returns the last NaviInfo stored while navigating, or null before the first update and after
     * a stop or destroy.
     */
    public static NaviInfo getNaviInfo() {
        L.e("  NaviController  =   sNaviInfo");
        return sNaviInfo;
    }
}
