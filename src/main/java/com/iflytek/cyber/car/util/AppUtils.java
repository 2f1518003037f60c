/*
 * Opens other apps installed on the device. Each public method builds an Intent, either the
 * package manager's launch intent for the package in WECHAT or ALIPAY or an ACTION_VIEW intent on
 * a fixed URI, and hands it to start with a display name. start launches it in a new task and
 * shows the short toast "未安装" plus that name instead of crashing when no launch intent exists or
 * no activity can handle the intent.
 */
package com.iflytek.cyber.car.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * 语音“打开微信/支付宝……”：通过各应用公开的启动方式打开
 */
public class AppUtils {
    private static final String WECHAT = "com.tencent.mm";
    private static final String ALIPAY = "com.eg.android.AlipayGphone";

    public static void toWechat(Context context) {
        start(context, context.getPackageManager().getLaunchIntentForPackage(WECHAT), "微信");
    }

    public static void toWechatScan(Context context) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(WECHAT);
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, so the extra is only added to a real intent and start reports the null
        // as not installed.
        if (intent != null) {
            intent.putExtra("LauncherUI.From.Scaner.Shortcut", true);
        }
        start(context, intent, "微信");
    }

    public static void toAlipay(Context context) {
        start(context, context.getPackageManager().getLaunchIntentForPackage(ALIPAY), "支付宝");
    }

    public static void toAlipayScan(Context context) {
        // If no installed app handles this URI scheme, startActivity throws
        // ActivityNotFoundException, which start catches and turns into the toast.
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=10000007")), "支付宝");
    }

    public static void toAlipayCode(Context context) {
        start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("alipayqr://platformapi/startapp?saId=20000056")), "支付宝");
    }

    private static void start(Context context, Intent intent, String name) {
        try {
            if (intent == null) {
                // Throwing into its own catch block sends a missing launch intent down the same
                // toast path as a failed launch.
                throw new ActivityNotFoundException(name);
            }
            // The Context may be an Application or Service rather than an Activity, and starting
            // an activity from such a Context requires FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "未安装" + name, Toast.LENGTH_SHORT).show();
        }
    }
}
