/*
 * Key strings for stored preference entries, shared so every read and write uses the same name.
 */
package com.iflytek.cyber.car.constant;

public interface PreferenceKey {
    String USER_INFO = "user_info";
    String SHOW_INTRO = "show_intro";
    String VOLUME_NOT_MUTED = "volume_not_muted";
}
