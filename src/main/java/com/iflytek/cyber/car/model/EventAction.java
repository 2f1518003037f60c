/*
 * String constants naming events and actions. Matching happens on the string values, so any code
 * still holding an old value stops matching if one changes.
 */
package com.iflytek.cyber.car.model;

public class EventAction {

    public static final String ACTION_SAVE_ADDRESS = "ACTION_SAVE_ADDRESS";

    public static final String ACTION_SAVE_TO_SERVER = "ACTION_SAVE_TO_SERVER";
    public static final String ACTION_SAVE_SUCCESS = "save_success";
    public static final String ACTION_SAVE_FAILED = "save_failed";

    public static final String UPDATE_CAMERA_PREF = "update_camera_pref";
    public static final String ACTION_UPDATE_CARD = "update_card";
    public static final String SHOW_FAB = "SHOW_FAB";
    /**
     * The value is "CLEAR", not the constant's own name, unlike SHOW_FAB.
     */
    public static final String CLEAR_HISTORY = "CLEAR";
    public static final String VOICE_RECORDING = "voice_recording";
    public static final String VOICE_STOP = "voice_stop";
}
