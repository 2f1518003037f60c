/*
 * Switches the audio route between speaker, Bluetooth SCO and headset modes through AudioManager.
 * setModeByPreference picks the route from the "mode" preference and the SppController state. The
 * change methods do only the AudioManager calls, and changeToPhone and changeToSpeaker also depend
 * on HeadsetChecker.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.text.TextUtils;

import com.iflytek.cyber.car.device.HeadsetChecker;
import com.iflytek.cyber.car.device.SppController;
import com.iflytek.cyber.car.impl.media.VolumeUtils;

public class AudioModeController {
	
	public static void setModeByPreference(Context c){
       	// Nothing is changed during a telephony call, so the call's audio route is left alone.
       	if(PhoneUtils.isTelephonyCalling(c)){
    		return;
    	}
        SharedPreferences preferences = moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(c);
        String mode = preferences.getString("mode", null);
        if(!TextUtils.isEmpty(mode) && TextUtils.equals(mode, "PHONE")){
            AudioModeController.changeToSpeaker(c.getApplicationContext());
        } else {
            // Only state 1 triggers the headset path. Any other state leaves the route as it is.
            int connectState = SppController.get().getState();
        	if(connectState == 1){
        		AudioModeController.changeToHeadset(c);
                // The stored frequency is multiplied by ten and truncated to an int. For example,
                // a stored 101.5 gives 1015 and sends "AT+FMFREQ=1015".
                int freq = (int) (preferences.getFloat("fm_hertz", 96.8F) * 10);
                // Music volume is forced to 100 percent before the frequency command is sent.
                VolumeUtils.setStreamVolumePercent((AudioManager) c.getSystemService(Context.AUDIO_SERVICE), AudioManager.STREAM_MUSIC, 100);
                SppController.get().sendCommand("AT+FMFREQ=" + freq);
        	}
        }
	}

	public static void changeToHeadset(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if(audioManager != null){
		    L.e("当前开始切换车载扬声器");
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
            audioManager.setSpeakerphoneOn(true);
		}
	}
	
	public static void changeToPhone(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		// Does nothing unless HeadsetChecker reports a connected headset. In that case SCO is
		// turned on and the speakerphone off.
		if(audioManager != null && HeadsetChecker.get().isHeadsetConnected()){
		    L.e("当前开始切换听筒"+audioManager.isBluetoothA2dpOn());
			audioManager.setMode(AudioManager.MODE_NORMAL);
			audioManager.setBluetoothScoOn(true);
			audioManager.setSpeakerphoneOn(false);
			audioManager.startBluetoothSco();
		}
	}
	
	public static void changeToSpeaker(Context context){
		AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

		if(audioManager != null){
            // Uses communication mode while a headset is connected and normal mode otherwise. SCO
            // is then stopped so the sound goes to the speakerphone.
            audioManager.setMode(HeadsetChecker.get().isHeadsetConnected() ? AudioManager.MODE_IN_COMMUNICATION : AudioManager.MODE_NORMAL);
		    L.e("当前开始切换手机扬声器"+audioManager.getMode());
			audioManager.setBluetoothScoOn(false);
			audioManager.stopBluetoothSco();
			audioManager.setSpeakerphoneOn(true);

		}
	}
	
}
