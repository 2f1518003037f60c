/*
 * Stand-in for AMap's com.amap.api.maps.model.Marker (not usable here): a marker kept in memory by the map,
 * with its id ("Marker1", "Marker2", ...), position or screen pin, alpha and icon.
 */
package com.amap.api.maps.model;

import android.graphics.Point;

public final class Marker {
    private static int sequence;

    private final String id;
    private LatLng position;
    private Point pixelPin;
    private float alpha = 1f;
    private final boolean visible;
    private final BitmapDescriptor icon;

    /** Made by the map's addMarker from the options given there. */
    public Marker(MarkerOptions options) {
        synchronized (Marker.class) {
            id = "Marker" + (++sequence);
        }
        position = options.position;
        visible = options.visible;
        icon = options.icon;
    }

    public String getId() {
        return id;
    }

    public void setAlpha(float alpha) {
        this.alpha = Math.max(0f, Math.min(1f, alpha));
    }

    /** Places the marker on a map point; it then moves with the map and is no longer pinned to the screen. */
    public void setPosition(LatLng position) {
        this.position = position;
        this.pixelPin = null;
    }

    /** Pins the marker to a screen point (view pixels); it stays there while the map moves. */
    public void setPositionByPixels(int x, int y) {
        this.pixelPin = new Point(x, y);
    }

    @Override
    public String toString() {
        return id + (pixelPin != null ? " pinned at " + pixelPin : " at " + position)
                + " alpha=" + alpha + (visible ? "" : " hidden") + (icon == null ? " (default icon)" : "");
    }
}
