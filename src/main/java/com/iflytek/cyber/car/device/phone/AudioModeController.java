/*
 * Chooses where app audio is routed when no phone call is active, using AudioManager to switch
 * between three setups: speakerphone with Bluetooth SCO off, Bluetooth SCO with speakerphone off,
 * and speakerphone with a mode that depends on whether a headset is connected. setModeByPreference
 * is the only method that decides, based on the connected device, a saved "mode" preference and
 * the SPP link state. The three change methods are public and can also be called directly. The SPP
 * branch also sends an FM frequency command to the device after routing is changed.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.util.logger.L;

import moe.shizuku.preference.PreferenceManager;

/**
 * 通电时通道模式控制
 */
public class AudioModeController {

    /**
     * 非通话状态下设置模式
     */
    public static void setModeByPreference(Context context) {
        // Returns at once while a call is off-hook, so routing is never changed during a call;
        // ringing or idle states fall through.
        if (PhoneUtils.isTelephonyCalling(context)) {
            return;
        }

        // 有保存设置，优先按设置来
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        String mode = preferences.getString("mode", null);

        // The checks run in priority order: a connected device with pageID "2" wins, then a saved
        // mode of exactly "PHONE", then a live SPP link; if none matches, routing is left as it
        // is.
        if (HeadsetChecker.get().connectDevice != null
                && HeadsetChecker.get().connectDevice.pageID.equals("2")) {
            changeToHeadset(context);

        } else if (!TextUtils.isEmpty(mode) && TextUtils.equals(mode, "PHONE")) {
            // Uses the application context, so the AudioManager comes from the application context
            // rather than the caller's context.
            changeToSpeaker(context.getApplicationContext());

        } else if (SppController.get().getState() == SppController.STATE_CONNECT) {
            changeToHeadset(context);

            // 适配车载的FM开关
            float hertz = preferences.getFloat("fm_hertz", 96.8f);
            // The frequency is scaled by ten and truncated toward zero, e.g. the default 96.8
            // gives 968.
            int fm = (int) (hertz * 10);

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // Newer devices get a command built by SendDataUtils from the same value; older ones
            // get the plain text "AT+FMFREQ=968" for the default.
            if (HeadsetChecker.get().isNewDevice()) {
                SppController.get().sendCommand(SendDataUtils.startFmRequest(fm));
            } else {
                SppController.get().sendCommand("AT+FMFREQ=" + fm);
            }
        }
    }

    // 切换到车载扬声器
    public static void changeToHeadset(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            L.e("当前开始切换车载扬声器");
            // In normal mode, SCO is turned off and stopped before speakerphone is enabled, so
            // output leaves the Bluetooth voice link.
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
        }
    }

    // 切换到手机通道
    public static void changeToPhone(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Does nothing unless a headset is reported connected, so a missing headset leaves the
        // current route untouched.
        if (audioManager != null && HeadsetChecker.get().isHeadsetConnected()) {
            L.e("当前开始切换听筒" + audioManager.isBluetoothA2dpOn());
            audioManager.setMode(AudioManager.MODE_NORMAL);
            audioManager.setBluetoothScoOn(true);
            audioManager.setSpeakerphoneOn(false);
            // The SCO flag is set and speakerphone is disabled before the SCO link is started.
            audioManager.startBluetoothSco();
        }
    }

    // 切换回手机扬声器
    public static void changeToSpeaker(Context context) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // With a headset connected the mode becomes in-communication, otherwise normal; SCO is
            // then shut off and speakerphone enabled in both cases.
            audioManager.setMode(HeadsetChecker.get().isHeadsetConnected() ?
                    AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
            L.e("当前开始切换手机扬声器" + audioManager.getMode());
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
        }
    }
}
