/*
 * Package and process queries against PackageManager and ActivityManager. appIsExist scans
 * installed packages for an exact name. setTopApp brings this app's tasks to the front, but only
 * after isRunningForeground reports that no foreground process matches the app's own process name.
 */
package com.iflytek.cyber.car.device.phone;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class SystemUtils {

    /**
     * 检查是否存在包名
     */
    public static boolean appIsExist(Context context, String packageName) {
        int matchCount = 0;
        // A blank or whitespace-only name returns false without querying; packageName must not be
        // null because trim is called on it.
        if (!"".equals(packageName.trim())) {
            List<PackageInfo> packageInfos = context.getPackageManager()
                    .getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
            for (PackageInfo info : packageInfos) {
                if (info.packageName.equals(packageName)) {
                    // 存在应用
                    matchCount++;
                }
            }
        }
        // Any match count above zero means the package exists; duplicates don't change the result.
        return matchCount != 0;
    }

    /**
     * 切换至前台
     */
    @SuppressWarnings("deprecation")
    public static void setTopApp(Context context) {
        // Nothing is moved if the app is already in the foreground.
        if (isRunningForeground(context)) {
            return;
        }
        // 执行切前台操作
        ActivityManager activityManger = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Checks at most 100 running tasks.
        List<ActivityManager.RunningTaskInfo> list = activityManger.getRunningTasks(100);
        for (ActivityManager.RunningTaskInfo taskInfo : list) {
            // Matches on a substring of the base activity's short name, so each task whose base
            // activity contains "com.iflytek.cyber.car" is moved; several matches mean several
            // moves in list order.
            if (taskInfo.baseActivity.toShortString().contains("com.iflytek.cyber.car")) {
                L.e("切换至前台:" + taskInfo.id + " " + taskInfo.topActivity.getPackageName());
                // MOVE_TASK_WITH_HOME also brings the home task up behind the moved task.
                activityManger.moveTaskToFront(taskInfo.id, ActivityManager.MOVE_TASK_WITH_HOME);
            }
        }
    }

    /**
     * 判断当前应用是否在前台
     */
    public static boolean isRunningForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos =
                activityManager.getRunningAppProcesses();
        // 枚举进程
        if (appProcessInfos != null) {
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcessInfos) {
                // A process counts only if it is in the foreground and its name equals this app's
                // main process name.
                if (appProcess.importance ==
                        ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    if (appProcess.processName.equals(context.getApplicationInfo().processName)) {
                        return true;
                    }
                }
            }
        }
        // A null process list or no match gives false.
        return false;
    }
}
