/*
 * Maps integer codes from the navigation layer to display resources and messages.
 * getNextTurnIconArray builds a fresh lookup from each code 0 to 31 to the drawable of the same
 * number. getErrorText turns a numeric error code into one of the NaviController.ErrorText
 * strings. Neither method keeps state, so they can be called in any order.
 */
package com.iflytek.cyber.car.constant;

import android.util.SparseIntArray;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.navigation.NaviController;

public class NaviParam {

    /**
     * Builds a new SparseIntArray on every call, so callers that look icons up often should keep
     * the result rather than call this each time. Keys are the contiguous range 0 to 31, each key
     * N pointing at R.drawable.ic_souN. A key outside that range gets SparseIntArray's default
     * from get(key), which is 0 and not a valid resource id, so callers should check for it or use
     * get(key, fallback).
     */
    public static SparseIntArray getNextTurnIconArray(){
        SparseIntArray iconArray = new SparseIntArray();
        iconArray.put(0,R.drawable.ic_sou0);
        iconArray.put(1,R.drawable.ic_sou1);
        iconArray.put(2,R.drawable.ic_sou2);
        iconArray.put(3,R.drawable.ic_sou3);
        iconArray.put(4,R.drawable.ic_sou4);
        iconArray.put(5,R.drawable.ic_sou5);
        iconArray.put(6,R.drawable.ic_sou6);
        iconArray.put(7,R.drawable.ic_sou7);
        iconArray.put(8,R.drawable.ic_sou8);
        iconArray.put(9,R.drawable.ic_sou9);
        iconArray.put(10,R.drawable.ic_sou10);
        iconArray.put(11,R.drawable.ic_sou11);
        iconArray.put(12,R.drawable.ic_sou12);
        iconArray.put(13,R.drawable.ic_sou13);
        iconArray.put(14,R.drawable.ic_sou14);
        iconArray.put(15,R.drawable.ic_sou15);
        iconArray.put(16,R.drawable.ic_sou16);
        iconArray.put(17,R.drawable.ic_sou17);
        iconArray.put(18,R.drawable.ic_sou18);
        iconArray.put(19,R.drawable.ic_sou19);
        iconArray.put(20,R.drawable.ic_sou20);
        iconArray.put(21,R.drawable.ic_sou21);
        iconArray.put(22,R.drawable.ic_sou22);
        iconArray.put(23,R.drawable.ic_sou23);
        iconArray.put(24,R.drawable.ic_sou24);
        iconArray.put(25,R.drawable.ic_sou25);
        iconArray.put(26,R.drawable.ic_sou26);
        iconArray.put(27,R.drawable.ic_sou27);
        iconArray.put(28,R.drawable.ic_sou28);
        iconArray.put(29,R.drawable.ic_sou29);
        iconArray.put(30,R.drawable.ic_sou30);
        iconArray.put(31,R.drawable.ic_sou31);
        return iconArray;
    }

    public static String getErrorText(int error) {
        String errorText;
        // Codes 0, 1, 5 and 19 have no case and, like negative or larger values such as 28, fall
        // through to UNKNOWN_ERROR. For example, error 19 returns UNKNOWN_ERROR while 20 returns
        // ERROR_DISTANCE. A new code needs its own case here, or it will show the unknown text.
        switch(error) {
            case 2:
                errorText = NaviController.ErrorText.ERROR_CONNECTION;
                break;
            case 3:
                errorText = NaviController.ErrorText.ERROR_STARTPOINT;
                break;
            case 4:
                errorText = NaviController.ErrorText.ERROR_PROTOCOL;
                break;
            case 6:
                errorText = NaviController.ErrorText.ERROR_ENDPOINT;
                break;
            case 7:
                errorText = NaviController.ErrorText.ERROR_ENCODER;
                break;
            case 8:
                errorText = NaviController.ErrorText.ERROR_PREVIEW;
                break;
            case 9:
                errorText = NaviController.ErrorText.ERROR_BUF;
                break;
            case 10:
                errorText = NaviController.ErrorText.ERROR_NOROADFORSTARTPOINT;
                break;
            case 11:
                errorText = NaviController.ErrorText.ERROR_NOROADFORENDPOINT;
                break;
            case 12:
                errorText = NaviController.ErrorText.ERROR_NOROADFORWAYPOINT;
                break;
            case 13:
                errorText = NaviController.ErrorText.INVALID_USER_KEY;
                break;
            case 14:
                errorText = NaviController.ErrorText.SERVICE_NOT_EXIST;
                break;
            case 15:
                errorText = NaviController.ErrorText.SERVICE_RESPONSE_ERROR;
                break;
            case 16:
                errorText = NaviController.ErrorText.INSUFFICIENT_PRIVILEGES;
                break;
            case 17:
                errorText = NaviController.ErrorText.OVER_QUOTA;
                break;
            case 18:
                errorText = NaviController.ErrorText.INVALID_PARAMS;
                break;
            case 20:
                errorText = NaviController.ErrorText.ERROR_DISTANCE;
                break;
            case 21:
                errorText = NaviController.ErrorText.ERROR_WAYPOINT;
                break;
            case 22:
                errorText = NaviController.ErrorText.INVALID_USER_SCODE;
                break;
            case 23:
                errorText = NaviController.ErrorText.ACCESS_TOO_FREQUENT;
                break;
            case 24:
                errorText = NaviController.ErrorText.USERKEY_PLAT_NOMATCH;
                break;
            case 25:
                errorText = NaviController.ErrorText.OUT_OF_SERVICE;
                break;
            case 26:
                errorText = NaviController.ErrorText.OVER_DIRECTION_RANGE;
                break;
            case 27:
                errorText = NaviController.ErrorText.DISABLE_RESTRICT;
                break;
            // Every code without a case ends here, so errorText is always assigned and the method
            // never returns null from its own logic.
            default:
                errorText = NaviController.ErrorText.UNKNOWN_ERROR;
        }

        return errorText;
    }
}
