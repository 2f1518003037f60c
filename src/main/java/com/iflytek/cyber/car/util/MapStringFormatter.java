/*
 * Builds distance and remaining-trip text for navigation. Durations are passed on to
 * DateFormatUtil.secToTime, and distances in metres are formatted with resource patterns chosen by
 * size.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;

import com.iflytek.cyber.car.R;

public class MapStringFormatter {
    public static String formatTime(Context context, int time){
        return DateFormatUtil.secToTime(context, time);
    }
    public static String formatLength(Context context, int length){
        String kilometerPatter = context.getString(R.string.format_kilometer);
        String detailkilometerPatter = context.getString(R.string.format_detail_kilometer);
        String meterPatter = context.getString(R.string.format_meter);
        String LENGTH_LEFT = "";
        // The bounds are strict. For example, 12500 gives 12.5 in the kilometre pattern, 1500
        // gives 1.5 in the detailed pattern, and exactly 1000 stays in metres.
        if (length > 10 * 1000) {
            LENGTH_LEFT = String.format(kilometerPatter, length * 1.0f / 1000);
        } else if (length > 1 * 1000) {
            LENGTH_LEFT = String.format(detailkilometerPatter, length * 1.0f / 1000);
        } else {
            LENGTH_LEFT = String.format(meterPatter, length);
        }
        return LENGTH_LEFT;
    }
    /**
     * Uses the same three-band distance choice as formatLength, places the literal prefix before
     * it, and appends a space and the secToTime text.
     */
    public static String formatTimeAndLengthSpan(Context context, int time,int length){
        String leftTime = DateFormatUtil.secToTime(context,time);

        String kilometerPatter = context.getString(R.string.format_kilometer);
        String detailkilometerPatter = context.getString(R.string.format_detail_kilometer);
        String meterPatter = context.getString(R.string.format_meter);
        String TIME_LEFT = "剩余 ";
        String KILOMETER = "";
            if (length > 10 * 1000) {
                KILOMETER = String.format(kilometerPatter, length * 1.0f / 1000);
            } else if (length > 1 * 1000) {
                KILOMETER = String.format(detailkilometerPatter, length * 1.0f / 1000);
            } else {
                KILOMETER = String.format(meterPatter, length);
            }

        return TIME_LEFT + KILOMETER + " " + leftTime;
    }
}
