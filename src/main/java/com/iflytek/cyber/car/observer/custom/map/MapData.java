/*
 * Gson target holding the zoom level MapObserver reads from a ChangeZoomLevel template.
 */
package com.iflytek.cyber.car.observer.custom.map;

public class MapData {
    private float zoomLevel;

    public float getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(float zoomLevel) {
        this.zoomLevel = zoomLevel;
    }
}
