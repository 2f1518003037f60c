/*
 * Converts between dp and pixels with the system display density, reads screen and window sizes in
 * pixels, and sets or reads one activity window's brightness on a 0-255 scale.
 */
package com.iflytek.cyber.car.device.phone;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸与亮度工具
 */
public class ScreenUtils {

    public static float dp() {
        return Resources.getSystem().getDisplayMetrics().density;
    }

    public static int dpToPx(int dp) {
        // Adds 0.5 before truncating, to round to the nearest pixel: 10 dp at density 2.75 is 27.5
        // + 0.5, which gives 28 px.
        return (int) (dp * dp() + 0.5f);
    }

    public static float pxToDp(float px) {
        return px / dp();
    }

    public static int getWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getWindowWidth(Context context) {
        return getWindowMetrics(context).widthPixels;
    }

    public static int getWindowHeight(Context context) {
        return getWindowMetrics(context).heightPixels;
    }

    /**
     * Unlike getWidth and getHeight, reads the default display through the window manager service.
     */
    private static DisplayMetrics getWindowMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 设置当前窗口亮度，0-255
     */
    public static void changeAppBrightness(Activity activity, int brightness) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        // The value is clamped to 0-255 and scaled to the window's 0-1 range: 300 becomes 1.0 and
        // 128 becomes about 0.5.
        lp.screenBrightness = Math.max(0, Math.min(255, brightness)) / 255f;
        activity.getWindow().setAttributes(lp);
    }

    /**
     * 当前窗口亮度，0-255；窗口未设置时取系统亮度
     */
    public static int getAppBrightness(Activity activity) {
        float value = activity.getWindow().getAttributes().screenBrightness;
        // A negative value means the window has no brightness of its own, so the system setting is
        // read instead, with 125 when it is absent.
        if (value >= 0) {
            return (int) (value * 255);
        }
        return android.provider.Settings.System.getInt(activity.getContentResolver(),
                android.provider.Settings.System.SCREEN_BRIGHTNESS, 125);
    }
}
