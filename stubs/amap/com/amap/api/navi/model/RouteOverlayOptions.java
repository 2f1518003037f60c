/* Stand-in for AMap's com.amap.api.navi.model.RouteOverlayOptions (not usable here): line width and traffic textures of a route overlay, kept as set. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

/**
 * Width and textures change nothing on screen here, because the RouteOverLay stub draws no line.
 * AMap styles the drawn route with them.
 */
public class RouteOverlayOptions {
    private float lineWidth = 20f;
    private Bitmap passRoute, arrowOnTrafficRoute, smoothTraffic, slowTraffic, jamTraffic, veryJamTraffic, unknownTraffic;

    public void setLineWidth(float lineWidth) {
        this.lineWidth = lineWidth;
    }

    public void setPassRoute(Bitmap bitmap) {
        passRoute = bitmap;
    }

    public void setArrowOnTrafficRoute(Bitmap bitmap) {
        arrowOnTrafficRoute = bitmap;
    }

    public void setSmoothTraffic(Bitmap bitmap) {
        smoothTraffic = bitmap;
    }

    public void setSlowTraffic(Bitmap bitmap) {
        slowTraffic = bitmap;
    }

    public void setJamTraffic(Bitmap bitmap) {
        jamTraffic = bitmap;
    }

    public void setVeryJamTraffic(Bitmap bitmap) {
        veryJamTraffic = bitmap;
    }

    public void setUnknownTraffic(Bitmap bitmap) {
        unknownTraffic = bitmap;
    }

    @Override
    public String toString() {
        int textures = 0;
        for (Bitmap b : new Bitmap[]{passRoute, arrowOnTrafficRoute, smoothTraffic, slowTraffic, jamTraffic,
                veryJamTraffic, unknownTraffic}) {
            textures += b == null ? 0 : 1;
        }
        return "RouteOverlayOptions{lineWidth=" + lineWidth + ", textures=" + textures + "}";
    }
}
