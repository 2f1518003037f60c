/* Stand-in for AMap's com.amap.api.navi.model.AMapNaviCross (not usable here): the enlarged-junction image shown before a turn. */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
