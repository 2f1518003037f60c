/*
 * Stand-in for AMap's com.amap.api.maps.AMap (not usable here): only the members the app calls. Keeps the camera
 * (target, zoom), the markers, the my-location point and style and the map switches in memory; moves the camera
 * with CameraUpdates and touch drags; fires the map-loaded, touch and my-location listeners on the main thread.
 * The my-location layer takes its fixes from AMapLocationClient (system property amap.location).
 */
package com.amap.api.maps;

import android.location.Location;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public class AMap {
    public interface OnMapLoadedListener {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    private static final float MAX_ZOOM = 20f;
    private static final float MIN_ZOOM = 3f;
    /** Fix interval of the my-location layer, in ms. */
    private static final long LOCATION_INTERVAL = 2000;

    private final View host;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private LatLng target = new LatLng(39.9087, 116.3975);
    private float zoom = 10f;

    private OnMapLoadedListener loadedListener;
    private OnMyLocationChangeListener myLocationListener;
    private OnMapTouchListener touchListener;
    private boolean created, attached, loadPosted, paused, destroyed;

    private boolean customEnabled, trafficEnabled;
    private String customStylePath;

    private boolean myLocationEnabled;
    private MyLocationStyle myLocationStyle;
    private Location myLocation;
    private AMapLocationClient locationClient;

    private float lastTouchX, lastTouchY;

    AMap(View host) {
        this.host = host;
    }

    public void setOnMapLoadedListener(OnMapLoadedListener listener) {
        loadedListener = listener;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        myLocationListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setMapCustomEnable(boolean enable) {
        customEnabled = enable;
    }

    public void setCustomMapStylePath(String path) {
        customStylePath = path;
    }

    public void setTrafficEnabled(boolean enable) {
        trafficEnabled = enable;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            return;
        }
        if (update.target != null) {
            target = new LatLng(Math.max(-85, Math.min(85, update.target.latitude)), update.target.longitude);
        }
        if (!Float.isNaN(update.zoom)) {
            zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, update.zoom));
        }
        if (update.scrollX != 0 || update.scrollY != 0) {
            scroll(update.scrollX, update.scrollY);
        }
    }

    /** Applies the update at once; the stand-in has no animation. */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Only the zoom is carried here; AMap's CameraPosition also holds the target, tilt and
     * bearing.
     */
    public CameraPosition getCameraPosition() {
        return new CameraPosition(zoom);
    }

    public float getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    public float getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public Projection getProjection() {
        return new Projection(target, zoom, host.getWidth(), host.getHeight());
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        return marker;
    }

    /** The stand-in draws nothing, so every marker on the map counts as on screen. */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    /** Removes the markers; the my-location point stays. */
    public void clear() {
        markers.clear();
    }

    public void setMyLocationStyle(MyLocationStyle style) {
        myLocationStyle = style;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        updateLocationClient();
    }

    /** The last fix of the my-location layer, or null before the first one. */
    public Location getMyLocation() {
        return myLocation;
    }

    // ---- called by the map views ----

    void onCreate(Bundle state) {
        if (state != null && state.containsKey("amap.zoom")) {
            target = new LatLng(state.getDouble("amap.lat"), state.getDouble("amap.lng"));
            zoom = state.getFloat("amap.zoom");
        }
        created = true;
        maybeLoad();
    }

    void onAttached() {
        attached = true;
        maybeLoad();
    }

    void onResume() {
        paused = false;
        updateLocationClient();
    }

    void onPause() {
        paused = true;
        updateLocationClient();
    }

    void onDestroy() {
        destroyed = true;
        updateLocationClient();
        markers.clear();
    }

    void onSaveInstanceState(Bundle out) {
        out.putDouble("amap.lat", target.latitude);
        out.putDouble("amap.lng", target.longitude);
        out.putFloat("amap.zoom", zoom);
    }

    /** A drag pans the camera with the finger; every event goes to the touch listener. */
    void onTouch(MotionEvent event) {
        // Only one-finger panning is imitated here; the pinch-zoom and rotate gestures of AMap's
        // map do nothing.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                scroll(lastTouchX - event.getX(), lastTouchY - event.getY());
                lastTouchX = event.getX();
                lastTouchY = event.getY();
                break;
            default:
                break;
        }
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    private void scroll(float dx, float dy) {
        double world = Projection.worldSize(zoom);
        double x = Projection.lngToX(target.longitude, world) + dx;
        double y = Math.max(0, Math.min(world, Projection.latToY(target.latitude, world) + dy));
        target = new LatLng(Projection.yToLat(y, world), Projection.xToLng(x, world));
    }

    private void maybeLoad() {
        if (created && attached && !loadPosted) {
            loadPosted = true;
            // Fires once, a main-loop turn after both onCreate and attachment, with no map drawn;
            // AMap's SDK fires it when the map has finished loading.
            host.post(() -> {
                if (loadedListener != null) {
                    loadedListener.onMapLoaded();
                }
            });
        }
    }

    private void updateLocationClient() {
        boolean run = myLocationEnabled && !paused && !destroyed;
        if (run && locationClient == null) {
            locationClient = new AMapLocationClient(host.getContext().getApplicationContext());
            AMapLocationClientOption option = new AMapLocationClientOption();
            // Fixes come every 2000 ms whatever the stored MyLocationStyle says; AMap's SDK takes
            // the location interval from the style.
            option.setInterval(LOCATION_INTERVAL);
            locationClient.setLocationOption(option);
            locationClient.setLocationListener(location -> {
                myLocation = location;
                if (myLocationListener != null) {
                    myLocationListener.onMyLocationChange(location);
                }
            });
            locationClient.startLocation();
        } else if (!run && locationClient != null) {
            locationClient.stopLocation();
            locationClient = null;
        }
    }

    @Override
    public String toString() {
        return "AMap{target=" + target + ", zoom=" + zoom + ", markers=" + markers.size() + ", myLocation="
                + myLocationEnabled + " " + myLocationStyle + ", traffic=" + trafficEnabled + ", custom="
                + customEnabled + " " + customStylePath + ", " + uiSettings + "}";
    }
}
