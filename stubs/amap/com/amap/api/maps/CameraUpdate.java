/* Stand-in for AMap's com.amap.api.maps.CameraUpdate (not usable here): one camera change (new target and/or zoom, or a pixel scroll) that the map applies. */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdate {
    /** New target, or null to keep the current one. */
    final LatLng target;
    /** New zoom, or NaN to keep the current one. */
    final float zoom;
    /** Screen pixels to scroll by (applied after target and zoom). */
    final float scrollX;
    final float scrollY;

    CameraUpdate(LatLng target, float zoom, float scrollX, float scrollY) {
        this.target = target;
        this.zoom = zoom;
        this.scrollX = scrollX;
        this.scrollY = scrollY;
    }
}
