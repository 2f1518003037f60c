/*
 * Makes the status bar draw over the content with dark icons, adapting to the device's vendor
 * system. The vendor is found by running getprop for a few system properties, checked in the order
 * Flyme, MIUI, vivo. That result picks a status bar color from a fixed map and, for MIUI and
 * Flyme, a vendor dark-icon flag set through reflection. Reflection failures are ignored, so other
 * builds get only the standard flags. Before Android M the code sets a translucent, transparent
 * status bar with full-screen layout and no light-icon flag.
 */
package com.iflytek.cyber.car.util;

import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class ImmersionBarUtils {
    private static final String TAG = "ImmersionBarUtils";

    private enum ROM {
        MIUI,
        Flyme,
        VIVO,
        Others
    }

    private static final String KEY_MIUI_VERSION_NAME = "ro.miui.ui.version.name";
    private static final String KEY_MIUI_VERSION_CODE = "ro.miui.ui.version.code";
    private static final String KEY_MIUI_INTERNAL_STORAGE = "ro.miui.internal.storage";

    private static final String KEY_VIVO_OS_VERSION = "ro.vivo.os.version";

    private static final String KEY_BUILD_DISPLAY_ID = "ro.build.display.id";

    /**
     * Every ROM value has an entry, so the lookup in setLightStatusBar always finds a color;
     * Flyme's differs from the others only in its alpha byte.
     */
    private static final Map<ROM, String> statusBarColorMap = new HashMap<>();

    static {
        statusBarColorMap.put(ROM.MIUI, "#00000000");
        statusBarColorMap.put(ROM.Flyme, "#01000000");
        statusBarColorMap.put(ROM.VIVO, "#00000000");
        statusBarColorMap.put(ROM.Others, "#00000000");
    }

    public static void setLightStatusBar(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content extend under the status bar, and
            // LIGHT_STATUS_BAR turns the icons dark; setSystemUiVisibility replaces any earlier
            // flags rather than adding to them.
            int layout = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            window.getDecorView().setSystemUiVisibility(layout);
            // Each call may start up to five getprop processes (one for Flyme, up to three for
            // MIUI, one for vivo), all on the calling thread.
            ROM rom = getCurrentROM();
            window.setStatusBarColor(Color.parseColor(statusBarColorMap.get(rom)));
            switch (rom) {
                case MIUI:
                    enableMiuiLightStatusBar(window);
                    break;
                case Flyme:
                    setFlymeSetStatusBarLightMode(window);
                    break;
                default:
                    break;
            }
        } else {
            int layout = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.getDecorView().setSystemUiVisibility(layout);
            window.setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Reads two extra-flag values from the MIUI LayoutParams class and passes their union as both
     * value and mask to setExtraFlags, turning both bits on; any failure, such as a missing class,
     * leaves the window unchanged.
     */
    private static void enableMiuiLightStatusBar(Window window) {
        try {
            Class<?> clazz = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field f1 = clazz.getField("EXTRA_FLAG_STATUS_BAR_TRANSPARENT");
            int StartFlag = f1.getInt(clazz);
            Field f2 = clazz.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int EndFlag = f2.getInt(clazz);
            Method m = window.getClass().getMethod("setExtraFlags", int.class, int.class);
            m.invoke(window, (StartFlag | EndFlag), (StartFlag | EndFlag));
        } catch (Exception ignored) {
        }

    }

    /**
     * ORs the static dark-icon bit into the window's meizuFlags, then reapplies the attributes so
     * the change takes effect; true only when every reflective step succeeds, false for a null
     * window or any exception.
     */
    public static boolean setFlymeSetStatusBarLightMode(Window window) {
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                value |= bit;
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception ignored) {
            }
        }
        return result;
    }

    public static boolean isMeizuFlymeOS() {
        String res = getSystemProperty(KEY_BUILD_DISPLAY_ID);
        // Matches when the build display id contains flyme in any case; an absent property is null
        // and fails the empty check.
        return !TextUtils.isEmpty(res) && (res.contains("flyme") || res.toLowerCase().contains("flyme"));
    }

    /**
     * Any one of three MIUI properties being present counts, and checking stops at the first one
     * found.
     */
    public static boolean isMIUI() {
        return getSystemProperty(KEY_MIUI_VERSION_CODE) != null
                || getSystemProperty(KEY_MIUI_VERSION_NAME) != null
                || getSystemProperty(KEY_MIUI_INTERNAL_STORAGE) != null;
    }

    public static boolean isVivo() {
        return getSystemProperty(KEY_VIVO_OS_VERSION) != null;
    }

    /**
     * Keeps only the first line that getprop prints, and an IOException is logged; empty output
     * and failures both return null, which the is methods treat as absent.
     */
    private static String getSystemProperty(String key) {
        String line = null;
        BufferedReader input = null;
        try {
            Process p = Runtime.getRuntime().exec("getprop " + key);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (IOException ex) {
            Log.e(TAG, "Unable to read sysprop " + key, ex);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    Log.e(TAG, "Exception while closing InputStream", e);
                }
            }
        }
        return !TextUtils.isEmpty(line) ? line : null;
    }

    /**
     * Flyme is tested first, so a build that also carries MIUI properties counts as Flyme.
     */
    private static ROM getCurrentROM() {
        if (isMeizuFlymeOS()) {
            return ROM.Flyme;
        } else if (isMIUI()) {
            return ROM.MIUI;
        } else if (isVivo()) {
            return ROM.VIVO;
        } else {
            return ROM.Others;
        }
    }
}
