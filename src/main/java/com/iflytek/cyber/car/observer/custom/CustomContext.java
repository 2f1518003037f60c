/*
 * Builds a snapshot of phone and map state and serializes it with Gson: the CALL_PHONE permission,
 * navigation status and mute flags, the map zoom range, a current location and the recognition
 * language. getContext gathers the values from static controllers and preferences,
 * getCustomContext turns them into JSON, and the float overload rewrites the zoom values in that
 * JSON. The post methods only send intents to EngineService.
 */
package com.iflytek.cyber.car.observer.custom;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;

import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviLocation;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.ui.activity.VoiceBaseActivity;
import com.iflytek.cyber.car.ui.view.navigation.AimlessModeController;
import com.iflytek.cyber.car.ui.view.navigation.MapController;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;

public class CustomContext {

    public Permission permission;
    public Navigation navigation;
    public MapCtrl mapController;
    /**
     * getContext always overwrites this default, with the stored preference or zh.
     */
    public String recognizeLanguage = "zh-yue";

    /**
     * @return 位置信息为必传字段：loc 为 true 且获取不到位置时返回 null
     */
    public static CustomContext getContext(Context context, boolean loc) {
        CustomContext customContext = new CustomContext();

        boolean call;
        int call_phone = PermissionChecker.checkSelfPermission(context, Manifest.permission.CALL_PHONE);
        call = call_phone == PermissionChecker.PERMISSION_GRANTED;

        customContext.permission = new Permission();
        // Only CALL_PHONE is reported, as a single name and granted-flag entry.
        List<Permission.PermissionState> list = new ArrayList<>();
        list.add(new Permission.PermissionState("CALL_PHONE", call));
        customContext.permission.permissionState = list;

        customContext.navigation = new Navigation();
        Location location = MapController.getMyLocation();
        AMapNaviLocation naviLocation = RealNaviController.get().getCurrentLocation();

        customContext.navigation.platform = "Android";
        customContext.navigation.mute = AimlessModeController.isMute();
        // Only two status strings are produced: NAVIGATING when RealNaviController reports
        // navigation, IDLE otherwise.
        customContext.navigation.status = RealNaviController.get().isNavigating() ? "NAVIGATING" : "IDLE";
        customContext.navigation.digitalEnabled = AimlessModeController.isAimlessMode();
        Navigation.Data data = new Navigation.Data();
        // amapInstalled is set true unconditionally, without checking the device.
        data.amapInstalled = true;
        customContext.navigation.data = data;

        customContext.mapController = new MapCtrl();
        // usingMap is true when the app's current activity is a VoiceBaseActivity, including its
        // subclasses.
        customContext.mapController.usingMap = CarApp.from(context).getCurrentActivity() instanceof VoiceBaseActivity;
        MapCtrl.ZoomLevel zoomLevel = new MapCtrl.ZoomLevel();
        // The current zoom is rounded up to a whole level, e.g. 14.2 becomes 15.0, while max and
        // min are copied unrounded.
        zoomLevel.current = Math.ceil(MapController.getZoomLevel());
        zoomLevel.max = MapController.getMaxZoomLevel();
        zoomLevel.min = MapController.getMinZoomLevel();
        customContext.mapController.zoomLevel = zoomLevel;

        // One ContextLocation object is shared by navigation and mapController, so both report the
        // same coordinates.
        ContextLocation loc2 = new ContextLocation();
        // The map's own location is tried first, then the navigation fix; with no map fix but a
        // navigation coordinate, that coordinate is used for both.
        if (location != null) {
            loc2.lat = location.getLatitude();
            loc2.lng = location.getLongitude();
            customContext.navigation.location = loc2;
            customContext.mapController.location = loc2;
        } else if (naviLocation != null) {
            loc2.lat = naviLocation.getCoord().getLatitude();
            loc2.lng = naviLocation.getCoord().getLongitude();
            customContext.navigation.location = loc2;
            customContext.mapController.location = loc2;
        } else {
            // With loc false and no fix, the location fields stay null, and Gson leaves null
            // fields out of the JSON by default.
            if (loc) {
                return null;
            }
        }
        String recognizeLanguage = PreferenceManager.getString(context, "recognize_language");
        // TextUtils.isEmpty covers both null and an empty string, so either falls back to zh.
        if (TextUtils.isEmpty(recognizeLanguage)) {
            customContext.recognizeLanguage = "zh";
        } else {
            customContext.recognizeLanguage = recognizeLanguage;
        }

        return customContext;
    }

    public static String getCustomContext(Context context, boolean loc) {
        // When getContext returns null, Gson serializes it as the text null, so callers get that
        // string rather than a null reference.
        CustomContext customContext = getContext(context, loc);
        Gson gson = new Gson();
        String json = gson.toJson(customContext);
        L.e("CustomContext:" + json);
        return json;
    }

    public static String getCustomContext(Context context, float current, float max, float min) {
        // Round-trips through JSON: parse the full context, replace the three zoom values, and
        // serialize again.
        String json = getCustomContext(context, true);
        if (json != null) {

            CustomContext customContext = new Gson().fromJson(json, CustomContext.class);
            // no location available: the serialized context is "null"
            if (customContext == null) {
                return null;
            }

            if (customContext.mapController != null) {
                // The float arguments replace the computed zoom unrounded, so a current of 14.2f
                // is widened to double and written as 14.199999809265137.
                customContext.mapController.zoomLevel.current = current;
                customContext.mapController.zoomLevel.max = max;
                customContext.mapController.zoomLevel.min = min;
            }
            String json2 = new Gson().toJson(customContext);
            L.e("CustomContext navi:" + json2);
            return json2;
        } else {
            return null;
        }
    }

    /**
     * Asks EngineService, through EngineAction.startService, to handle the POST_CONTEXT action; no
     * payload is attached here.
     */
    public static void post(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_CONTEXT");
        EngineAction.startService(context, intent);
    }

    /**
     * Reads the view's current camera zoom and zoom range and passes them as the max, min and zoom
     * extras with the POST_NAVI_CONTEXT action; naviView and its map must be non-null.
     */
    public static void post(Context context, AMapNaviView naviView) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_NAVI_CONTEXT");
        intent.putExtra("max", naviView.getMap().getMaxZoomLevel());
        intent.putExtra("min", naviView.getMap().getMinZoomLevel());
        intent.putExtra("zoom", naviView.getMap().getCameraPosition().zoom);
        EngineAction.startService(context, intent);
    }

    /**
     * Public field names become JSON keys under Gson's default naming, so renaming a field in
     * these nested classes changes the payload.
     */
    public static class Permission {
        public List<PermissionState> permissionState;

        public static class PermissionState {
            public String name;
            public boolean enable;

            public PermissionState(String name, boolean enable) {
                this.name = name;
                this.enable = enable;
            }
        }
    }

    public static class Navigation {
        public String platform;
        public boolean mute;
        public String status;
        public ContextLocation location;
        public boolean digitalEnabled;
        public Data data;

        public static class Data {
            public boolean amapInstalled;
        }

    }

    public static class MapCtrl {
        public ZoomLevel zoomLevel;
        public ContextLocation location;
        public boolean usingMap;

        public static class ZoomLevel {
            public double current;
            public double max;
            public double min;
        }

    }

    public static class ContextLocation {
        public double lat;
        public double lng;
    }

}
