/*
 * Converts between percentages and Android's integer volume steps for a stream, and mutes across
 * API levels. Reads truncate toward zero; writes scale by the stream maximum, truncate, and clamp
 * into 0..max.
 */
package com.iflytek.cyber.car.impl.media;

import android.media.AudioManager;
import android.os.Build;

public class VolumeUtils {
    public static int getStreamVolumePercent(AudioManager audioManager, int streamType) {
        float maxVolume = audioManager.getStreamMaxVolume(streamType);
        float currentVolume = audioManager.getStreamVolume(streamType);
        // With a maximum of 15 and a current volume of 7, this returns 46.
        return (int) ((currentVolume / maxVolume) * 100);
    }

    public static void setStreamVolumePercent(AudioManager audioManager, int streamType, int volumePercent) {
        int maxVolume = audioManager.getStreamMaxVolume(streamType);
        // At 50% of a maximum of 15, 7.5 truncates to 7; at 120%, 18 is clamped to 15 on the next
        // line.
        int denormalizedVolume = (int) (maxVolume * (volumePercent / 100.0f));
        denormalizedVolume = Math.min(Math.max(0, denormalizedVolume), maxVolume);
        audioManager.setStreamVolume(streamType, denormalizedVolume, 0);
    }

    static void adjustStreamVolumePercent(AudioManager audioManager, int stream, int delta) {
        // Truncation on both sides can swallow small steps: at 7 of 15 (46%), +3 gives 49%, which
        // maps back to 7.
        int newPercent = getStreamVolumePercent(audioManager, stream) + delta;
        setStreamVolumePercent(audioManager, stream, newPercent);
    }

    static boolean isStreamMute(AudioManager audioManager, int streamType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return audioManager.isStreamMute(streamType);
        } else {
            return audioManager.getStreamVolume(streamType) == 0;
        }
    }

    static void setStreamMute(AudioManager audioManager, int stream, boolean mute) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            audioManager.setStreamMute(stream, mute);
        } else {
            int direction = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            audioManager.adjustStreamVolume(stream, direction, 0);
        }
    }
}
