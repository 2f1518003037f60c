/*
 * Holds one map and map view in static fields so any screen can move the camera, read position and
 * zoom, or turn on the current-location layer without passing the map around. Until an init method
 * runs, and after destroy clears both fields, calls that go through the stored map are skipped or
 * return null or 0. Both locate methods end in realFindLocation, which sets a location style,
 * enables the location layer and posts the context to CustomContext. A pair of methods stores and
 * reloads one point in default shared preferences. A helper copies a bundled style asset to app
 * storage and applies it to a given map.
 */
package com.iflytek.cyber.car.ui.view.navigation;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Location;
import android.os.Environment;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.services.core.LatLonPoint;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.phone.GpsUtils;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.util.ImageUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import moe.shizuku.preference.PreferenceManager;

public class MapController {

    private static AMap sMap;
    private static final String MAP_STYLE_FILE_NAME = "style.data";
    private static String zoomLevel;
    private static AMapNaviView naviView;

    /**
     * Sets only the map; a view stored earlier by the two-argument init stays in place, so
     * locating still clears that view's marker.
     */
    public static void init(AMap sMap){
        MapController.sMap = sMap;
    }

    /**
     * Kept so locating can clear its marker first; because a static view keeps its context
     * reachable, destroy must set it back to null.
     */
    @SuppressLint("StaticFieldLeak")
    private static CustomMapView sMapView;

    public static void init(CustomMapView mapView, AMap aMap) {
        sMapView = mapView;
        sMap = aMap;


    }


    /**
     * Clears any marker and asks for GPS when it is off before locating; the GPS check and request
     * run even with no map set, and only then does the method return.
     */
    public static void findMyLocation(Context context) {
        if (sMapView != null) {
            sMapView.removeMarker();
        }
        if (!GpsUtils.checkGpsEnable(context)) {
            GpsUtils.requestGps(context);
        }
        if (sMap == null) {
            return;
        }
        realFindLocation(context);
    }

    /**
     * Same path as findMyLocation but skips the GPS check.
     */
    public static void findLocation(Context context) {
        if (sMapView != null) {
            sMapView.removeMarker();
        }
        realFindLocation(context);
    }

    /**
     * Rebuilds the style on every call: updates every 2000 ms, a transparent accuracy-circle edge
     * and fill so only the car icon shows, and location type 1.
     */
    private static void realFindLocation(Context context) {
        if (sMap == null) {
            return;
        }
        MyLocationStyle style = new MyLocationStyle();
        style.interval(2000);
        style.strokeColor(Color.TRANSPARENT);
        style.radiusFillColor(Color.TRANSPARENT);
        style.myLocationIcon(BitmapDescriptorFactory.fromBitmap(ImageUtils.fromDrawableResource(
                context, R.drawable.ic_car_position)));
        style.myLocationType(1);
        sMap.setMyLocationStyle(style);
        sMap.setMyLocationEnabled(true);
        L.e("重新定位");
        CustomContext.post(context);
    }


    public static void animateCamera(CameraUpdate update) {
        if (sMap != null) {
            sMap.animateCamera(update);
        }
    }

    /**
     * Copies the style asset to external storage only when the file is missing. An existing file
     * is kept even if the asset changes. If the copy throws, the file is removed and no custom
     * style is set. If getExternalFilesDir returns null, no custom style is set.
     */
    static void setCustomMapStyle(Context context, AMap aMap) {
        File file = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (file != null) {
            String mapStyleFilePath = file.getPath() + "/" + MAP_STYLE_FILE_NAME;
            File mapStyleFile = new File(mapStyleFilePath);
            if (!mapStyleFile.exists()) {
                try {
                    // A false result is only logged; the FileOutputStream below creates or
                    // truncates the file either way.
                    boolean create = mapStyleFile.createNewFile();
                    if (!create) {
                        L.w("Create map style file failed -- %s", mapStyleFilePath);
                    }
                    try (OutputStream os = new FileOutputStream(mapStyleFile);
                         InputStream is = context.getAssets().open(MAP_STYLE_FILE_NAME)) {
                        // Copies in 4 KB chunks until read returns -1, writing readBytes each time
                        // so a short last chunk is not padded.
                        byte[] buffer = new byte[1024*4];
                        int readBytes;
                        while ((readBytes = is.read(buffer)) != -1) {
                            os.write(buffer, 0, readBytes);
                        }
                        os.flush();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    if (mapStyleFile.exists() && !mapStyleFile.delete()) {
                        L.w("Delete map style file failed -- %s", mapStyleFilePath);
                    }
                    return;
                }
            }
            aMap.setCustomMapStylePath(mapStyleFilePath);
            aMap.setMapCustomEnable(true);
        }
    }

    /**
     * A navigation location is usable unless its longitude or latitude is 0.
     */
    static boolean isLocationAvailable(AMapNaviLocation location) {
        // A null location or a null coordinate also counts as unavailable.
        return location != null
                && location.getCoord() != null
                && location.getCoord().getLongitude() != 0
                && location.getCoord().getLatitude() != 0;
    }

    public static Location getMyLocation() {
        if (sMap != null) {
            return sMap.getMyLocation();
        }
        return null;
    }

    public static void moveCamera(CameraUpdate update) {
        if (sMap != null) {
            sMap.moveCamera(update);
        }
    }

    public static CameraPosition getCameraPosition() {
        if (sMap != null) {
            return sMap.getCameraPosition();
        }
        return null;
    }

    /**
     * Both fields are static, so without this the map and view stay reachable after their screen
     * is gone.
     */
    public static void destroy() {
        sMap = null;
        sMapView = null;
    }

    /**
     * Coordinates are narrowed to float, keeping about 7 significant digits (for example 116.3974
     * survives); endPoi must not be null, and apply writes asynchronously.
     */
    public static void saveLocation(Context context, LatLonPoint endPoi) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putFloat("latitude", (float) endPoi.getLatitude())
                .putFloat("longitude", (float) endPoi.getLongitude())
                .apply();
    }

    /**
     * With nothing saved, both defaults give the point (-1, -1) rather than null; stored floats
     * widen back to double.
     */
    public static LatLonPoint getSavedLocation(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        double latitude = sharedPreferences.getFloat("latitude", -1);
        double longitude = sharedPreferences.getFloat("longitude", -1);
        return new LatLonPoint(latitude,longitude);
    }

    /**
     * Reads zoom from the current camera position; 0 here means no map is set, not a real zoom.
     */
    public static float getZoomLevel() {
        return sMap == null ? 0 : sMap.getCameraPosition().zoom;
    }

    public static float getMaxZoomLevel() {
        return sMap == null ? 0 : sMap.getMaxZoomLevel();
    }

    public static float getMinZoomLevel() {
        return sMap == null ? 0 : sMap.getMinZoomLevel();
    }

    /**
     * Animates to the target zoom, whereas setZoomLevel below jumps at once through moveCamera.
     */
    public static void animateZoomLevel(float zoom) {
        if (sMap != null) {
            sMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }

    public static void setZoomLevel(float zoom) {
        if (sMap != null) {
            sMap.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        }
    }


}
