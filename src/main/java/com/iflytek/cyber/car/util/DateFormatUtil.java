/*
 * Turns timestamps and durations into display text. format chooses a pattern by how far the
 * timestamp is from now, formatDateTime uses one fixed pattern, and secToTime builds duration
 * strings from string resources.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cyber.car.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {

    /**
     * Indexed by Date.getDay(), where 0 is Sunday.
     */
    private static final String[] weekdays = {"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

    public static String format(long value) {
        Date date = new Date(value);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        Calendar now = Calendar.getInstance();
        String format = null;
        // Elapsed milliseconds. The seven-day limit below is 604,800,000 ms, which still fits in
        // an int.
        long interval = System.currentTimeMillis() - value;

        // The checks run from the most specific case down: same day, the previous day of the same
        // year, the same week within seven days, and otherwise the full date.
        if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
            format = "HH:mm";
        } else if (now.get(Calendar.YEAR) == calendar.get(Calendar.YEAR) && now.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR) + 1) {
            format = "昨天 HH:mm";
        } else if (interval < 7 * 24 * 60 * 60 * 1000 && now.get(Calendar.WEEK_OF_MONTH) == calendar.get(Calendar.WEEK_OF_MONTH)) {
            // The weekday text has no ASCII pattern letters, so SimpleDateFormat prints it as it
            // stands.
            format = weekdays[date.getDay()];
        } else {
            format = "yyyy/MM/dd";
        }
        if (!TextUtils.isEmpty(format)) {
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.getDefault());
            return simpleDateFormat.format(date);
        } else {
            return null;
        }
    }
    public static String formatDateTime(long mills){
        SimpleDateFormat dfs = new SimpleDateFormat("yyyy/MM/dd HH:mm", Locale.CHINESE);
        return dfs.format(new Date(mills));
    }
    public static String secToTime(Context context, int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        // Zero or negative input shows 0 in the minute format.
        if (time <= 0)
            return String.format(context.getString(R.string.format_minute), minute);
        else {
            minute = time / 60;
            // Up to 60 minutes only one unit is shown. For example, 45 s shows seconds 45, 125 s
            // shows 2 minutes (the leftover seconds are dropped), and 3600 s shows 60 minutes.
            if (minute <= 60) {
                second = time % 60;
                int showTime = minute == 0 ? second : minute;
                String format = minute == 0 ? context.getString(R.string.format_second)
                        : context.getString(R.string.format_minute);
                timeStr = String.format(format,showTime);
            } else {
                // Above 60 minutes it switches to hours and minutes. For example, 3661 s gives 61
                // minutes, which becomes 1 hour 1 minute.
                hour = minute / 60;
                // The result is capped at 99:59. For example, 360000 s gives 100 hours and shows
                // 99 and 59.
                if (hour > 99)
                    return String.format(context.getString(R.string.format_hour_and_minute), 99,59);
                minute = minute % 60;
                timeStr = String.format(context.getString(R.string.format_hour_and_minute), hour,minute);
            }
        }
        return timeStr;
    }
}
