/*
 * Implements the Speaker platform interface on the Android music stream, expressing its byte
 * volumes as percentages of that stream's maximum through VolumeUtils. setVolume rejects every
 * request in the first ten seconds after construction and any request within one second of the
 * last accepted one. isMuted reports only what setMute last stored, not the system's state.
 */
package com.iflytek.cyber.car.impl.media;

import android.content.Context;
import android.media.AudioManager;

import cn.zenvemex.iace.zenvemex.Speaker;

import com.iflytek.cyber.car.util.logger.L;

public class SpeakerHandler extends Speaker {
    private Context context;
    private long createTime;
    private long changeTime = 0;
    private boolean mIsMuted;

    SpeakerHandler(Context context) {
        this.context = context;
        this.createTime = System.currentTimeMillis();
    }

    @Override
    public boolean setVolume(byte volume) {
        long current = System.currentTimeMillis();
        // Ignore volume changes in the first 10 seconds and more than one per second
        if (System.currentTimeMillis() - createTime < 10000 || current - changeTime < 1000)
            return false;
        L.e("被调用：" + volume);
        // Only accepted calls move the window: after one accepted at 20000 ms, a call at 20500 ms
        // is rejected and one at 21000 ms is accepted.
        changeTime = current;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        VolumeUtils.setStreamVolumePercent(audioManager, AudioManager.STREAM_MUSIC, volume);
        return true;
    }


    @Override
    public boolean adjustVolume(byte delta) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        L.e("adjustVolume:" + delta);
        VolumeUtils.adjustStreamVolumePercent(audioManager, AudioManager.STREAM_MUSIC, delta);
        return true;
    }

    @Override
    public byte getVolume() {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int currentVolume = VolumeUtils.getStreamVolumePercent(audioManager, AudioManager.STREAM_MUSIC);
        // The percentage falls in 0 to 100, so it fits the byte.
        return (byte) currentVolume;
    }

    @Override
    public boolean setMute(boolean mute) {
        mIsMuted = mute;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        VolumeUtils.setStreamMute(audioManager, AudioManager.STREAM_MUSIC, mute);
        return true;
    }

    @Override
    public boolean isMuted() {
        return mIsMuted;
    }
}
