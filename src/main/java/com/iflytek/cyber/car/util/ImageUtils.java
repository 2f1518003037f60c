/*
 * Renders a drawable resource, vector drawables included, into a new ARGB_8888 Bitmap of the
 * drawable's intrinsic size, because the callers need a Bitmap rather than a Drawable.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;

public class ImageUtils {

    /**
     * 把图片或矢量图资源画成 Bitmap（地图标记、路线纹理需要 Bitmap）
     */
    public static Bitmap fromDrawableResource(Context context, @DrawableRes int resId) {
        Drawable drawable = ContextCompat.getDrawable(context, resId);
        // Drawables without an intrinsic size, such as a plain colour, report -1; clamping to 1
        // keeps createBitmap from throwing and yields a 1x1 bitmap.
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new drawable has empty bounds and would draw nothing, so the bounds are set to the
        // whole bitmap first.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
