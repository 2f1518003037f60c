/*
 * Map view that shows the car's position and speaks speed-camera and congestion alerts while AMap
 * navigation runs in aimless mode. It must be set up with onCreateMapView and observed by a
 * lifecycle: resume starts aimless mode and registers this view as the navigation listener, and
 * pause stops it, unregisters and destroys the navigation instance. Accurate location callbacks
 * move the car marker and camera and record the speed. Traffic-facility and congestion callbacks
 * build text that postElectronicEyeText throttles and sends to speech. Map location changes also
 * reverse-geocode the position to keep the city code in AMapAPIHelper current.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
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
import com.amap.api.navi.model.AimLessModeCongestionInfo;
import com.amap.api.navi.model.AimLessModeStat;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.autonavi.tbt.TrafficFacilityInfo;
import com.google.gson.Gson;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.observer.dialog.DialogState;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.util.ImageUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class CustomMapView extends TextureMapView implements AMapNaviListener, LifecycleObserver {

    private static final String TAG = "CustomMapView";
    /**
     * Must be a MainActivity, because postElectronicEyeText casts it to read the dialog state.
     */
    private Context context;
    /**
     * Car icon marker, created on the first accurate location and reused after that.
     */
    private Marker currentMarker;
    /**
     * Screen-pixel camera shift, applied only inside the map-loaded callback.
     */
    private Point offset;

    /**
     * Gates every spoken alert; it is true from resume or navigation init success until pause.
     */
    private boolean isAimlessMode = false;

    @Nullable
    private AMapNaviLocation currentLocation;
    private Handler handler = new Handler();
    // 当前速度
    private float currentSpeed;
    /**
     * Coordinates of the last reported facility, used to skip repeated reports of the same one.
     */
    private double facilityCoorX;
    private double facilityCoorY;

    /**
     * Throttle state for postElectronicEyeText, changed only when a text is actually spoken.
     */
    private long lastPostTime = 0;
    private String lastText = "";

    public CustomMapView(Context context) {
        super(context);
        this.context = context;
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    /**
     * The host must call this so the map receives its saved state and the listeners below are
     * installed.
     */
    public void onCreateMapView(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        AMap aMap = getMap();
        // Runs after the map has loaded, so zoom and offset apply to the loaded map; an offset set
        // later is not applied until another load.
        aMap.setOnMapLoadedListener(() -> {
            AMap map = getMap();
            map.setMapCustomEnable(true);
            MapController.findMyLocation(getContext());
            map.moveCamera(CameraUpdateFactory.zoomTo(18));
            if (offset != null) {
                map.moveCamera(CameraUpdateFactory.scrollBy(offset.x, offset.y));
            }
            map.setTrafficEnabled(true);
        });
        aMap.setOnMyLocationChangeListener(location -> {
            // Uses the map's own last fix rather than the callback argument, and a null result or
            // address leaves the previous city code in place.
            AMapAPIHelper.getInstance().getLocationInfo(getContext(), getMap().getMyLocation(), new GeocodeSearch.OnGeocodeSearchListener() {
                @Override
                public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
                    if (regeocodeResult == null || regeocodeResult.getRegeocodeAddress() == null) {
                        return;
                    }
                    String cityCode = regeocodeResult.getRegeocodeAddress().getCityCode();
                    AMapAPIHelper.getInstance().setCityCode(cityCode);
                }

                @Override
                public void onGeocodeSearched(GeocodeResult geocodeResult, int i) {

                }
            });
        });
        aMap.getUiSettings().setZoomControlsEnabled(false);
    }

    public void setOffset(Point point) {
        offset = point;
    }

    @Nullable
    public AMapNaviLocation getCurrentLocation() {
        return currentLocation;
    }

    /**
     * Hides only the car marker and makes every other marker on screen fully visible, the opposite
     * of what onLocationChange does.
     */
    public void removeMarker() {
        List<Marker> markers = getMap().getMapScreenMarkers();
        for (Marker item : markers) {
            if (currentMarker != null && item.getId().equals(currentMarker.getId())) {
                currentMarker.setAlpha(0);
            } else {
                item.setAlpha(1);
            }
        }
    }

    public boolean isAimlessMode() {
        return isAimlessMode;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    private void onLifeCyclePause() {
        L.e("onLifeCyclePause");
        // Stops map rendering, then clears the flag and location so AimlessModeController reports
        // false and speed 0 while paused.
        onPause();
        isAimlessMode = false;
        currentLocation = null;
        AMapNavi aMapNavi = AMapNavi.getInstance(context);
        aMapNavi.stopAimlessMode();
        aMapNavi.removeAMapNaviListener(this);
        // The instance is destroyed here, and resume fetches it again through getInstance.
        aMapNavi.destroy();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    private void onLifeCycleResume() {
        L.e("onLifeCycleResume");
        onResume();
        // Hands this view and its map to MapController on every resume.
        MapController.init(this, getMap());
        isAimlessMode = true;
        AMapNavi aMapNavi = AMapNavi.getInstance(context);
        // Resume and onInitNaviSuccess both start aimless mode with the same argument.
        aMapNavi.startAimlessMode(3);
        aMapNavi.addAMapNaviListener(this);
    }

    @Override
    public void onInitNaviFailure() {

    }

    @Override
    public void onInitNaviSuccess() {
        AMapNavi.getInstance(context).startAimlessMode(3);
        isAimlessMode = true;
    }

    @Override
    public void onStartNavi(int i) {

    }

    @Override
    public void onTrafficStatusUpdate() {

    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        // Fixes with accuracy of 20 or more are ignored, so the marker, camera, stored location
        // and speed keep their last values.
        if (location.getAccuracy() < 20) {
            currentLocation = location;
            List<Marker> markers = getMap().getMapScreenMarkers();
            // Hides every marker on screen, including the car marker, which is made visible again
            // below so that only it remains shown.
            for (Marker item : markers) {
                item.setAlpha(0);
            }
            if (currentMarker == null) {
                //可以创建
                MarkerOptions option = new MarkerOptions();
                option.icon(BitmapDescriptorFactory.fromBitmap(ImageUtils.fromDrawableResource(context, R.drawable.ic_car_position)));
                currentMarker = getMap().addMarker(option);
            }
            // Kept for the speed-limit comparisons in the traffic-facility alerts.
            currentSpeed = location.getSpeed();
            // 实例化坐标点
            LatLng latLng = new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
            currentMarker.setAlpha(1);
            currentMarker.setPosition(latLng);
            getMap().animateCamera(CameraUpdateFactory.changeLatLng(latLng));
        }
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
    public void onCalculateRouteFailure(int i) {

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
    public void onCalculateRouteSuccess(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void onCalculateRouteFailure(AMapCalcRouteResult aMapCalcRouteResult) {

    }

    @Override
    public void notifyParallelRoad(int i) {

    }

    @Override
    public void onNaviRouteNotify(AMapNaviRouteNotifyData aMapNaviRouteNotifyData) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo aMapNaviTrafficFacilityInfo) {
        // Defaults to true, so alerts play unless the "electronic_eye" preference is turned off.
        boolean electronicEyeOpen = PreferenceManager.getBoolean(context, "electronic_eye", true);
        L.e("路况信息更新1:" + new Gson().toJson(aMapNaviTrafficFacilityInfo));
        if (isAimlessMode && electronicEyeOpen) {
            int broadcastType = aMapNaviTrafficFacilityInfo.getBroadcastType();
            String text = "";
            // Both coordinates must differ from the last facility; for example, last (120.1, 30.2)
            // and new (120.1, 30.5) share X, so nothing is announced.
            if (facilityCoorX != aMapNaviTrafficFacilityInfo.getCoorX() && facilityCoorY != aMapNaviTrafficFacilityInfo.getCoorY()) {
                L.e("路况信息更新2:" + new Gson().toJson(aMapNaviTrafficFacilityInfo));
                if (broadcastType == 4) {  //测速
                    // Needs a positive limit for the slow-down message; a limit of 0 always takes
                    // the keep-speed branch.
                    if (currentSpeed >= aMapNaviTrafficFacilityInfo.getLimitSpeed() && aMapNaviTrafficFacilityInfo.getLimitSpeed() > 0) {
                        text = "前方测速，限速" + aMapNaviTrafficFacilityInfo.getLimitSpeed() + ",当前车速" + currentSpeed + "请减速行驶";
                    } else {
                        text = "前方测速，限速" + aMapNaviTrafficFacilityInfo.getLimitSpeed() + ",当前车速" + currentSpeed + "请保持车速，谨慎驾驶";
                    }
                } else if (broadcastType == 5) {    //监视器
                    text = "前方有拍照，请遵守交通规则";
                } else if (broadcastType == 100) {
                    // There is no positive-limit check here, so a limit of 0 with any non-negative
                    // speed picks the over-speed message.
                    if (currentSpeed >= aMapNaviTrafficFacilityInfo.getLimitSpeed()) {
                        text = "前方可能有摄像头，请不要超速并遵守交通规则，你已经超速，请减速";
                    } else {
                        text = "前方可能有摄像头，请不要超速并遵守交通规则，请保持当前车速";
                    }
                } else if (broadcastType == 102) {
                    text = "你已超速";
                }
                // Other broadcast types leave the text empty, and postElectronicEyeText drops
                // empty text.
                postElectronicEyeText(text);
            }
            // Updated whether or not anything was announced, so the next report is compared
            // against this one.
            facilityCoorX = aMapNaviTrafficFacilityInfo.getCoorX();
            facilityCoorY = aMapNaviTrafficFacilityInfo.getCoorY();
        } else {
            L.e("电子眼未开启");
        }
    }

    @Override
    public void OnUpdateTrafficFacility(TrafficFacilityInfo trafficFacilityInfo) {

    }

    @Override
    public void OnUpdateTrafficFacility(AMapNaviTrafficFacilityInfo[] aMapNaviTrafficFacilityInfos) {

    }

    private void postElectronicEyeText(String text) {
        L.e("播放内容：" + text);
        // Throws ClassCastException if the view was created with any other context.
        MainActivity activity = (MainActivity) this.context;
        DialogState state = activity.state;
        long now = System.currentTimeMillis();
        // Speaks only non-empty text that arrives at least 1000 ms after the last spoken alert,
        // differs from it, and comes while the dialog is idle; the same congestion text a minute
        // later is still suppressed until a different text has been spoken.
        if (!TextUtils.isEmpty(text) && (now - lastPostTime) >= 1000 && !lastText.equals(text) && state == DialogState.IDLE) {
            lastPostTime = now;
            lastText = text;
            L.e("电子眼播报：" + text);
            EngineAction.sendNaviTts(getContext(), text);
        }
    }

    @Override
    public void onPlayRing(int i) {
    }

    @Override
    public void updateAimlessModeStatistics(AimLessModeStat aimLessModeStat) {
    }

    @Override
    public void updateAimlessModeCongestionInfo(AimLessModeCongestionInfo aimLessModeCongestionInfo) {
        L.e("路况信息更新:" + new Gson().toJson(aimLessModeCongestionInfo));
        int congestionStatus = aimLessModeCongestionInfo.getCongestionStatus();
        // Status 0 returns before the preference check, so nothing is spoken.
        if (congestionStatus == 0) {
            return;
        }

        boolean openElectronicEye = PreferenceManager.getBoolean(context, "electronic_eye", true);
        if (isAimlessMode && openElectronicEye) {
            StringBuilder sb = new StringBuilder();
            sb.append("前方");
            // A status outside 1 to 4 leaves only the leading word, with no condition word after
            // it.
            if (congestionStatus == 1) {
                sb.append("通畅");
            } else if (congestionStatus == 2) {
                sb.append("缓行");
            } else if (congestionStatus == 3) {
                sb.append("阻塞");
            } else if (congestionStatus == 4) {
                sb.append("严重阻塞");
            }
            // Integer division truncates, so a 150-second estimate reads as 2 minutes and anything
            // under 60 seconds reads as 0.
            int minute = aimLessModeCongestionInfo.getTime() / 60;
            sb.append("长度").append(aimLessModeCongestionInfo.getLength()).append("米").append("预计通过时间").append(minute).append("分钟");

            String text = sb.toString();
            postElectronicEyeText(text);
        }
    }
}
