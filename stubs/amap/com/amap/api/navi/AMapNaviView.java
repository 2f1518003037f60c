/*
 * Stand-in for AMap's com.amap.api.navi.AMapNaviView (not usable here): only the members the app calls. A plain
 * FrameLayout (usable from XML) holding a MapView for its AMap. While locked it keeps the camera on the navigation
 * engine's positions at the lock zoom (when options.autoLockCar); displayOverview fits the selected route in the
 * view; a touch unlocks, and the lock comes back 10 s later when autoLockCar is on. Lock changes and the view being
 * loaded go to the AMapNaviViewListener; the lazy overview button toggles the overview.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.OverviewButtonView;

/**
 * Unlike AMap's view, which draws the route, the car and its guidance panels over the map, this
 * stub shows only the bare MapView and acts on it through camera moves alone.
 */
public class AMapNaviView extends FrameLayout {
    private static final long RELOCK_MS = 10000;

    private final MapView mapView;
    private AMapNaviViewOptions options = new AMapNaviViewOptions();
    private AMapNaviViewListener listener;
    private int naviMode;
    private int lockZoom = 18;
    private boolean locked = true;
    private boolean overview;
    private AMapNaviLocation lastLocation;
    private OverviewButtonView overviewButton;
    private DriveWayView driveWayView;
    private final Runnable relock = () -> {
        if (!locked && !overview && options.autoLockCar) {
            recoverLockMode();
        }
    };

    public AMapNaviView(Context context) {
        this(context, null, 0);
    }

    public AMapNaviView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AMapNaviView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mapView = new MapView(context);
        addView(mapView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public AMap getMap() {
        return mapView.getMap();
    }

    public void onCreate(Bundle savedInstanceState) {
        mapView.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            lockZoom = savedInstanceState.getInt("amap.navi.lockZoom", lockZoom);
        }
        AMapNavi.VIEWS.add(this);
        post(() -> {
            if (listener != null) {
                listener.onNaviViewLoaded();
            }
        });
    }

    public void onResume() {
        mapView.onResume();
    }

    public void onPause() {
        mapView.onPause();
    }

    public void onDestroy() {
        removeCallbacks(relock);
        AMapNavi.VIEWS.remove(this);
        mapView.onDestroy();
    }

    public void onSaveInstanceState(Bundle outState) {
        mapView.onSaveInstanceState(outState);
        outState.putInt("amap.navi.lockZoom", lockZoom);
    }

    public AMapNaviViewOptions getViewOptions() {
        return options;
    }

    public void setViewOptions(AMapNaviViewOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    /** 0 = car up, 1 = north up (the stand-in camera has no rotation; the mode is kept). */
    public void setNaviMode(int mode) {
        naviMode = mode;
    }

    public void setLazyOverviewButtonView(OverviewButtonView button) {
        overviewButton = button;
        if (button != null) {
            button.setOnClickListener(v -> {
                if (overview) {
                    recoverLockMode();
                } else {
                    displayOverview();
                }
            });
        }
    }

    public void setLazyDriveWayView(DriveWayView view) {
        // The lane view is only kept here and reported by toString. AMap's view fills the view it
        // is given with lane images during guidance, which this stub never does.
        driveWayView = view;
    }

    public void setAMapNaviViewListener(AMapNaviViewListener listener) {
        this.listener = listener;
    }

    public void setLockZoom(int zoom) {
        lockZoom = Math.max(3, Math.min(20, zoom));
        if (locked && !overview) {
            getMap().moveCamera(CameraUpdateFactory.zoomTo(lockZoom));
        }
    }

    public void recoverLockMode() {
        removeCallbacks(relock);
        boolean changed = !locked || overview;
        locked = true;
        overview = false;
        if (lastLocation != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(lastLocation), lockZoom));
        } else {
            getMap().moveCamera(CameraUpdateFactory.zoomTo(lockZoom));
        }
        if (changed && listener != null) {
            listener.onLockMap(true);
        }
    }

    public boolean isRouteOverviewNow() {
        return overview;
    }

    public void displayOverview() {
        removeCallbacks(relock);
        boolean wasLocked = locked;
        overview = true;
        locked = false;
        double[] b = AMapNavi.selectedRouteBounds();
        if (b != null) {
            int w = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            int h = getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
            double spanX = (b[3] - b[1]) / 360.0 * 256;
            double spanY = Math.abs(mercatorY(b[2]) - mercatorY(b[0])) * 256;
            double zoom = Math.log(Math.min((w * 0.8) / Math.max(spanX, 1e-9), (h * 0.8) / Math.max(spanY, 1e-9))) / Math.log(2);
            LatLng centre = new LatLng(latOfMercatorY((mercatorY(b[0]) + mercatorY(b[2])) / 2), (b[1] + b[3]) / 2);
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(centre, (float) Math.floor(zoom * 10) / 10f));
        }
        if (wasLocked && listener != null) {
            listener.onLockMap(false);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && locked) {
            locked = false;
            if (listener != null) {
                listener.onLockMap(false);
            }
        }
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            removeCallbacks(relock);
            postDelayed(relock, RELOCK_MS);
        }
        return false;
    }

    /** Called by AMapNavi for each position it reports. */
    void follow(AMapNaviLocation location) {
        lastLocation = location;
        if (locked && !overview && options.autoLockCar && location.getCoord() != null) {
            getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(toLatLng(location), lockZoom));
        }
    }

    @Override
    public String toString() {
        return "AMapNaviView{mode=" + naviMode + ", lockZoom=" + lockZoom + ", locked=" + locked + ", overview=" + overview
                + ", overviewButton=" + (overviewButton != null) + ", driveWay=" + (driveWayView != null) + ", " + options + "}";
    }

    private static LatLng toLatLng(AMapNaviLocation location) {
        return new LatLng(location.getCoord().getLatitude(), location.getCoord().getLongitude());
    }

    /** Web-Mercator y of a latitude on a unit world (0 at the top, 1 at the bottom). */
    private static double mercatorY(double lat) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private static double latOfMercatorY(double y) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * y)));
    }
}
