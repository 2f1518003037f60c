/*
 * Stand-in for AMap's com.amap.api.navi.view.RouteOverLay (not usable here): a route drawn on a map, kept in memory
 * (on/off the map, transparency, z-index, options, traffic line). zoomToSpan moves the map's camera so that the
 * route fits the screen: the path shows only its start and length, so the camera centres on the start and fits the
 * circle of that length around it (which holds the whole route).
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.util.DisplayMetrics;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.RouteOverlayOptions;

public class RouteOverLay {
    private final AMap map;
    private final AMapNaviPath path;
    private final Context context;
    private float transparency = 1f;
    private int zIndex;
    private boolean onMap;
    private boolean trafficLine = true;
    private RouteOverlayOptions options = new RouteOverlayOptions();

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
        this.context = context;
    }

    public void setTransparency(float transparency) {
        this.transparency = Math.max(0f, Math.min(1f, transparency));
    }

    public void setZindex(int zIndex) {
        this.zIndex = zIndex;
    }

    public void setRouteOverlayOptions(RouteOverlayOptions options) {
        if (options != null) {
            this.options = options;
        }
    }

    public void setTrafficLine(boolean enabled) {
        trafficLine = enabled;
    }

    public void addToMap() {
        onMap = true;
    }

    public void removeFromMap() {
        onMap = false;
    }

    public void zoomToSpan() {
        zoomToSpan(100);
    }

    /** Fits the route into the screen less padding pixels on each side. */
    public void zoomToSpan(int padding) {
        if (map == null || path == null || path.getStartPoint() == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        double w = Math.max(1, dm.widthPixels - 2.0 * padding);
        double h = Math.max(1, dm.heightPixels - 2.0 * padding);
        double lat = path.getStartPoint().getLatitude();
        double radius = Math.max(50, path.getAllLength());
        // pixels per metre at zoom 0 on a 256-pixel world, at this latitude
        double perMetre = 256 / (40075016.7 * Math.cos(Math.toRadians(lat)));
        double zoom = Math.log(Math.min(w, h) / (2 * radius * perMetre)) / Math.log(2);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(lat, path.getStartPoint().getLongitude()),
                (float) Math.floor(zoom * 10) / 10f));
    }

    @Override
    public String toString() {
        return "RouteOverLay{" + path + ", onMap=" + onMap + ", alpha=" + transparency + ", z=" + zIndex
                + ", traffic=" + trafficLine + ", " + options + "}";
    }
}
