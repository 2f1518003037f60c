/* Stand-in for AMap's com.amap.api.maps.model.BitmapDescriptor (not usable here): holds the icon bitmap given to the factory. */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
