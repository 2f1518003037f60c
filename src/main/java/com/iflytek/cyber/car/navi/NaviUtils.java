/*
 * Reads and writes routing preferences and turns them into a strategy value for the navigation
 * library. It also checks whether a location has usable coordinates and formats remaining time and
 * distance as Chinese display strings. The preference keys written by setPreferenceStrategy are
 * the same four that getPreferenceStrategy reads. All methods are static and hold no state of
 * their own.
 */
package com.iflytek.cyber.car.navi;

import android.content.Context;

import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.model.AMapNaviLocation;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.util.logger.L;

public class NaviUtils {
    /**
     * 获取导航算路策略。
     *
     * @return 算路策略。{@link AMapNavi#strategyConvert}方法。
     */
    public static int getPreferenceStrategy(Context context, boolean bMultiRoute) {
        // The four flags are read in a different order from the one in which they are passed to
        // strategyConvert below. Check the argument positions before reordering either list.
        boolean avoidspeed = PreferenceManager.getBoolean(context, "route_preference_avoid_speed");
        boolean congestion = PreferenceManager.getBoolean(context, "route_preference_congestion");
        boolean cost = PreferenceManager.getBoolean(context, "route_preference_cost");
        boolean hightspeed = PreferenceManager.getBoolean(context, "route_preference_hight_speed");

        L.e("avoidSpeed:" + avoidspeed + " congestion:" + congestion + " avoidCost:" + cost + " highSpeed：" + hightspeed);

        //最后一个参数为true时代表多路径，否则代表单路径
        return AMapNavi.getInstance(context).strategyConvert(congestion, avoidspeed, cost, hightspeed, bMultiRoute);
    }

    /**
     * Only the four listed strategy names have any effect; any other string, including null,
     * changes nothing.
     */
    public static void setPreferenceStrategy(Context context, String strategy) {
        // Turning on the highway preference clears the avoid-highway and cost flags, because those
        // conflict with it. The congestion flag is left as it was.
        if ("hightspeed".equals(strategy)) {
            PreferenceManager.putBoolean(context, "route_preference_hight_speed", true);
            PreferenceManager.putBoolean(context, "route_preference_avoid_speed", false);
            PreferenceManager.putBoolean(context, "route_preference_cost", false);
        } else if ("congestion".equals(strategy)) {
            PreferenceManager.putBoolean(context, "route_preference_congestion", true);
        } else if ("cost".equals(strategy)) {
            PreferenceManager.putBoolean(context, "route_preference_cost", true);
            PreferenceManager.putBoolean(context, "route_preference_hight_speed", false);
        } else if ("avoidhightspeed".equals(strategy)) {
            PreferenceManager.putBoolean(context, "route_preference_avoid_speed", true);
            PreferenceManager.putBoolean(context, "route_preference_hight_speed", false);
        }
    }

    /**
     * 判断当前位置是否可用
     */
    static boolean isLocationAvailable(AMapNaviLocation location) {
        // A coordinate of exactly 0 in longitude or latitude is treated as unavailable, as is a
        // null location or null coordinate.
        boolean bResult = location != null
                && location.getCoord() != null
                && location.getCoord().getLongitude() != 0
                && location.getCoord().getLatitude() != 0;
        return bResult;
    }

    /**
     * Hours and minutes are both derived from the total number of seconds. Seconds are shown only
     * when the total is under a minute. For example, 45 gives "45 秒", 125 gives "2 分钟", and 3725
     * gives hours 1 and minutes 62 % 60 = 2, so "1 小时2分钟". Zero or a negative total gives "0 分钟".
     */
    public static String formatTime(int allTime) {
        String timeStr;
        int minutesRemain = allTime / 60;
        int hourRemain = allTime / 3600;
        int secondRemain = allTime % 60;
        if (allTime > 0) {
            if (minutesRemain == 0 && hourRemain == 0) {
                timeStr = secondRemain + " 秒";
            } else if (hourRemain == 0 && minutesRemain > 0) {
                timeStr = minutesRemain + " 分钟";
            } else {
                timeStr = hourRemain + " " + "小时" + minutesRemain % 60 + "分钟";
            }
        } else {
            timeStr = "0 分钟";
        }
        return timeStr;
    }

    /**
     * The length is in metres. Above 10000 the format_kilometer pattern is used, above 1000 the
     * format_detail_kilometer pattern is used, and anything else uses format_meter with the raw
     * integer. The boundaries are exclusive, so exactly 10000 takes the detail pattern with 10.0
     * and exactly 1000 takes the metre pattern.
     */
    public static String formatLength(Context context, int allLength) {
        return allLength > 10000
                ? String.format(context.getString(R.string.format_kilometer), allLength * 1.0f / 1000) :
                allLength > 1000
                        ? String.format(context.getString(R.string.format_detail_kilometer), allLength * 1.0f / 1000) :
                        String.format(context.getString(R.string.format_meter), allLength);
    }

    /**
     * Combines formatTime with the same three-way length choice as formatLength, so the thresholds
     * must be kept in step with that method.
     */
    public static String formatTimeAndLengthSpan(Context context, int allTime, int allLength) {
        String timeStr = formatTime(allTime);
        String lengthStr = allLength > 10000
                ? String.format(context.getString(R.string.format_kilometer), allLength * 1.0f / 1000) :
                allLength > 1000
                        ? String.format(context.getString(R.string.format_detail_kilometer), allLength * 1.0f / 1000) :
                        String.format(context.getString(R.string.format_meter), allLength);
        return "剩余 " + lengthStr + " " + timeStr;
    }
}
