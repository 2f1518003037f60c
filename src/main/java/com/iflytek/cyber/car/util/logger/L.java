/*
 * Sends log lines to android.util.Log under the single tag "CarApp". The e(Throwable, ...) and w
 * overloads route their text through format, which calls String.format only when arguments are
 * present.
 */
package com.iflytek.cyber.car.util.logger;

import android.util.Log;

/**
 * 全局日志工具，参数为空时不做格式化（消息里可能带有 % 等任意文本）
 */
public class L {
    private static final String TAG = "CarApp";

    public static void e(Object msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(Throwable t, String format, Object... args) {
        Log.e(TAG, format(format, args), t);
    }

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        // With no arguments the text is logged as given, so "100%" is logged as-is rather than
        // making String.format throw. A null format becomes the string "null".
        return args == null || args.length == 0 ? String.valueOf(format) : String.format(format, args);
    }
}
