/*
 * Provides two static lookups for the navigation screens. The first builds a table from numeric
 * turn-icon keys to drawable resources. The second maps a numeric route-calculation error code to
 * one of the NaviConstant.ErrorText messages. Neither method keeps state, so both can be called at
 * any time.
 */
package com.iflytek.cyber.car.navi;

import android.util.SparseIntArray;

import com.iflytek.cyber.car.R;

public abstract class NaviConstantHelper {


    /**
     * A new SparseIntArray is built on every call, so a caller that looks up icons often should
     * keep the result rather than call this repeatedly. Keys 0 to 16 map to ic_sou0 to ic_sou16
     * with matching numbers.
     */
    public static SparseIntArray getNextTurnIconArray(){
        SparseIntArray iterms = new SparseIntArray();

        iterms.put(0, R.drawable.ic_sou0);
        iterms.put(1, R.drawable.ic_sou1);
        iterms.put(2, R.drawable.ic_sou2);
        iterms.put(3, R.drawable.ic_sou3);
        iterms.put(4, R.drawable.ic_sou4);
        iterms.put(5, R.drawable.ic_sou5);
        iterms.put(6, R.drawable.ic_sou6);
        iterms.put(7, R.drawable.ic_sou7);
        iterms.put(8, R.drawable.ic_sou8);
        iterms.put(9, R.drawable.ic_sou9);
        iterms.put(10, R.drawable.ic_sou10);
        iterms.put(11, R.drawable.ic_sou11);
        iterms.put(12, R.drawable.ic_sou12);
        iterms.put(13, R.drawable.ic_sou13);
        iterms.put(14, R.drawable.ic_sou14);
        iterms.put(15, R.drawable.ic_sou15);
        iterms.put(16, R.drawable.ic_sou16);
        // Keys 17 to 28 are skipped. From here on the drawable number is the key minus 12, so key
        // 29 gives ic_sou17 and key 43 gives ic_sou31. Calling SparseIntArray.get on a skipped key
        // such as 20 returns 0 unless the caller passes its own default.
        iterms.put(29, R.drawable.ic_sou17);
        iterms.put(30, R.drawable.ic_sou18);
        iterms.put(31, R.drawable.ic_sou19);
        iterms.put(32, R.drawable.ic_sou20);
        iterms.put(33, R.drawable.ic_sou21);
        iterms.put(34, R.drawable.ic_sou22);
        iterms.put(35, R.drawable.ic_sou23);
        iterms.put(36, R.drawable.ic_sou24);
        iterms.put(37, R.drawable.ic_sou25);
        iterms.put(38, R.drawable.ic_sou26);
        iterms.put(39, R.drawable.ic_sou27);
        iterms.put(40, R.drawable.ic_sou28);
        iterms.put(41, R.drawable.ic_sou29);
        iterms.put(42, R.drawable.ic_sou30);
        iterms.put(43, R.drawable.ic_sou31);

        return iterms;
    }

    /**
     * A switch picks the message for each listed code. Codes with no case, such as 0, 1, 5, 19,
     * any negative number and anything above 27, fall through to UNKNOWN_ERROR. For example,
     * getErrorText(13) returns INVALID_USER_KEY and getErrorText(19) returns UNKNOWN_ERROR.
     */
    public static String getErrorText(int code) {
        String text;
        switch (code) {
            case 2:
                text = NaviConstant.ErrorText.ERROR_CONNECTION;
                break;
            case 3:
                text = NaviConstant.ErrorText.ERROR_STARTPOINT;
                break;
            case 4:
                text = NaviConstant.ErrorText.ERROR_PROTOCOL;
                break;
            case 6:
                text = NaviConstant.ErrorText.ERROR_ENDPOINT;
                break;
            case 7:
                text = NaviConstant.ErrorText.ERROR_ENCODER;
                break;
            case 8:
                text = NaviConstant.ErrorText.ERROR_PREVIEW;
                break;
            case 9:
                text = NaviConstant.ErrorText.ERROR_BUF;
                break;
            case 10:
                text = NaviConstant.ErrorText.ERROR_NOROADFORSTARTPOINT;
                break;
            case 11:
                text = NaviConstant.ErrorText.ERROR_NOROADFORENDPOINT;
                break;
            case 12:
                text = NaviConstant.ErrorText.ERROR_NOROADFORWAYPOINT;
                break;
            case 13:
                text = NaviConstant.ErrorText.INVALID_USER_KEY;
                break;
            case 14:
                text = NaviConstant.ErrorText.SERVICE_NOT_EXIST;
                break;
            case 15:
                text = NaviConstant.ErrorText.SERVICE_RESPONSE_ERROR;
                break;
            case 16:
                text = NaviConstant.ErrorText.INSUFFICIENT_PRIVILEGES;
                break;
            case 17:
                text = NaviConstant.ErrorText.OVER_QUOTA;
                break;
            case 18:
                text = NaviConstant.ErrorText.INVALID_PARAMS;
                break;
            case 20:
                text = NaviConstant.ErrorText.ERROR_DISTANCE;
                break;
            case 21:
                text = NaviConstant.ErrorText.ERROR_WAYPOINT;
                break;
            case 22:
                text = NaviConstant.ErrorText.INVALID_USER_SCODE;
                break;
            case 23:
                text = NaviConstant.ErrorText.ACCESS_TOO_FREQUENT;
                break;
            case 24:
                text = NaviConstant.ErrorText.USERKEY_PLAT_NOMATCH;
                break;
            case 25:
                text = NaviConstant.ErrorText.OUT_OF_SERVICE;
                break;
            case 26:
                text = NaviConstant.ErrorText.OVER_DIRECTION_RANGE;
                break;
            case 27:
                text = NaviConstant.ErrorText.DISABLE_RESTRICT;
                break;
            default:
                text = NaviConstant.ErrorText.UNKNOWN_ERROR;
        }

        return text;
    }
}
