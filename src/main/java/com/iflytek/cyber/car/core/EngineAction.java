/*
 * Builds explicit Intents addressed to EngineService, each with one action string and sometimes an
 * extra, so callers can drive voice, audio, music, mute, volume and navigation-speech behavior
 * without binding to the service. Most methods deliver the Intent through the local startService
 * helper, which picks startForegroundService on API 26 and up. toggleToTalk, stopToTalk and
 * cancelExtraQuestion call Context.startService directly instead. The action strings and the extra
 * keys "mute", "volume" and "content" form the contract with EngineService, so renaming one on a
 * single side makes that command do nothing, with no error.
 */
package com.iflytek.cyber.car.core;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.iflytek.cyber.car.util.logger.L;

public class EngineAction {
    public static void ivsVolumeResume(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.IVS_VOLUME");
        startService(context, intent);
    }

    /**
     * Sends the same CONNECT_IVS action as restartIvs, so callers get identical behavior from
     * either method.
     */
    public static void restartEngine(Context context) {
        L.e("开始重连");
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CONNECT_IVS");
        startService(context, intent);
    }

    public static void restartIvs(Context context) {
        L.e("开始重连");
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CONNECT_IVS");
        startService(context, intent);
    }

    /**
     * Delivered with Context.startService rather than the helper, so on API 26 and up this follows
     * the plain background-start rules instead of the foreground-service path.
     */
    public static void toggleToTalk(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.TAP_TO_TALK");
        context.startService(intent);
    }

    public static void stopToTalk(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.STOP_TO_TALK");
        context.startService(intent);
    }

    public static void cancelExtraQuestion(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CANCEL_EXTRA_QUESTION");
        context.startService(intent);
    }

    /**
     * Paired with stopAudioInput; both go through the helper, so both take the foreground-start
     * path on API 26 and up.
     */
    public static void startAudioInput(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.START_AUDIO_INPUT");

        startService(context, intent);
    }

    public static void stopAudioInput(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.STOP_AUDIO_INPUT");

        startService(context, intent);
    }

    /**
     * The flag travels as a boolean extra under the "mute" key, and the service has to read it
     * back with the same key and type.
     */
    public static void setMute(Context context, boolean isMuted) {
        L.e("设置静音：" + isMuted);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.MUTE");
        intent.putExtra("mute", isMuted);
        startService(context, intent);
    }

    /**
     * The parameter is a byte, so only -128 to 127 can be sent, and it is stored as a byte extra
     * that the service must read back as a byte.
     */
    public static void setVolume(Context context, byte volume) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.VOLUME");
        L.e("设置音量：" + volume);
        intent.putExtra("volume", volume);
        startService(context, intent);
    }

    public static void playOrPauseSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_PAUSE_MUSIC");
        startService(context, intent);
    }

    public static void pauseSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PAUSE_MUSIC");
        startService(context, intent);
    }

    public static void playSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PLAY_MUSIC");
        startService(context, intent);
    }

    public static void nextSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NEXT_MUSIC");
        startService(context, intent);
    }

    public static void previousSong(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.PREVOIUS_MUSIC");
        startService(context, intent);
    }

    public static void wakeupBusy(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.WAKEUP_BUSY");
        startService(context, intent);
    }

    /**
     * Chooses the start call by SDK level. From API 26 it uses startForegroundService, which
     * obliges the started service to call startForeground shortly afterwards or the system stops
     * it. Older versions use plain startService, and every command routed here shares this rule.
     */
    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= 26) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /**
     * @param deviceName 录音设备名称
     */
    public static void changeRecordDevice(Context context, String deviceName) {
        L.e("改变录音设备");
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.CHANGE_RECORD_DEVICE");
        // The device name rides under "content", the same extra key sendNaviTts uses, so the
        // service tells the two apart only by action.
        intent.putExtra("content", deviceName);
        startService(context, intent);
    }

    public static void sendNaviTts(Context context,String data) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS");
        intent.putExtra("content",data);
        startService(context, intent);
    }

    /**
     * Sends only the NAVI_TTS_RELEASE action with no extra, as the counterpart of sendNaviTts.
     */
    public static void stopNaviTts(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS_RELEASE");
        startService(context, intent);
    }
}
