/*
 * Stand-in for AMap's com.amap.api.maps.Projection (not usable here): Web-Mercator maths between screen pixels
 * of the map view and LatLng, for the camera (target at the view centre, zoom) at the time it was taken.
 * World size at zoom z is 256 * 2^z pixels.
 */
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final LatLng target;
    private final float zoom;
    private final int width;
    private final int height;

    Projection(LatLng target, float zoom, int width, int height) {
        this.target = target;
        this.zoom = zoom;
        this.width = width;
        this.height = height;
    }

    public LatLng fromScreenLocation(Point point) {
        double world = worldSize(zoom);
        double x = lngToX(target.longitude, world) + (point.x - width / 2.0);
        double y = latToY(target.latitude, world) + (point.y - height / 2.0);
        return new LatLng(yToLat(y, world), xToLng(x, world));
    }

    static double worldSize(float zoom) {
        return 256.0 * Math.pow(2, zoom);
    }

    static double lngToX(double lng, double world) {
        return (lng + 180.0) / 360.0 * world;
    }

    static double latToY(double lat, double world) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(lat))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * world;
    }

    static double xToLng(double x, double world) {
        double lng = x / world * 360.0 - 180.0;
        return ((lng + 540.0) % 360.0) - 180.0;
    }

    static double yToLat(double y, double world) {
        double n = Math.PI - 2 * Math.PI * y / world;
        return Math.toDegrees(Math.atan(Math.sinh(n)));
    }
}
