/*
 * Holds the action strings for broadcasts sent and received within the app, plus one extra key.
 * Sender and receiver must use the same constant, because intent filters compare action strings
 * exactly.
 */
package com.iflytek.cyber.car.constant;

public class ReceiverAction {
    public static final String ACTION_SERVICE_PREPARED = "com.iflytek.cyber.action.SERVICE_PREPARED";
    /**
     * Unlike its neighbours, this action sits under the car.action prefix, so a filter must use
     * this constant and not one built from the shared prefix.
     */
    public static final String ACTION_AUTH_STATE_CHANGED = "com.iflytek.cyber.car.action.ACTION_AUTH_STATE_CHANGED";
    public static final String ACTION_VOLUME_CHANGED = "com.iflytek.cyber.action.VOLUME_CHANGED";
    public static final String ACTION_TOGGLE_WAKE_UP_STATE = "com.iflytek.cyber.action.TOGGLE_WAKE_UP_STATE";
    public static final String ACTION_WAKE_UP_STATE_CHANGED = "com.iflytek.cyber.action.WAKE_UP_STATE_CHANGED";
    public static final String ACTION_VOICE_READY = "com.iflytek.cyber.action.VOICE_READY";
    public static final String ACTION_VOICE_RECORDING = "com.iflytek.cyber.action.VOICE_RECORDING";
    public static final String ACTION_VOICE_PROCESSING = "com.iflytek.cyber.action.VOICE_PROCESSING";
    public static final String ACTION_VOICE_SPEAKING = "com.iflytek.cyber.action.VOICE_SPEAKING";
    public static final String ACTION_VOICE_STOPPED = "com.iflytek.cyber.action.VOICE_STOPPED";

    /**
     * Key for an intent extra, not an action. The shown code does not say which broadcast carries
     * it.
     */
    public static final String EXTRA_VOLUME = "volume";
}
