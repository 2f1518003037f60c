/*
 * Turns system-type custom log entries into device actions while its activity is in the
 * foreground. Each entry is parsed as a CustomModel, and the template's type name picks one
 * branch: setting or stepping brightness through the listener, exiting, opening another app's
 * screen chosen by a value key, returning this app to the top, or setting and stepping music
 * volume through EngineAction. Branches that need a value parse the template again as
 * SystemExtraData. Names that match no branch are ignored.
 */
package com.iflytek.cyber.car.observer.custom.system;

import android.content.Context;
import android.media.AudioManager;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.VolumeUtils;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.util.AppUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class SystemObserver implements Observer {
    private Context context;
    private SystemObserver.OnSystemListener ol;

    public interface OnSystemListener {
        void setBringhtness(int value);
        void changeBringhtness(int value);
        void exit();
    }
    public SystemObserver(final Context context, SystemObserver.OnSystemListener ol) {
        this.context=context;
        this.ol=ol;
    }
    @Override
    public void update(Observable o, final Object arg) {
        // Entries that arrive while a different activity is current are dropped.
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry))
            return;
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_SYSTEM) {
            return;
        }
        L.e(entry.getJSON().toString());
        CustomModel customModel=new Gson().fromJson(entry.getJSON().toString(),CustomModel.class);
        if("BringhtnessValue".equals(customModel.getTemplate().getType().getName())){
            SystemExtraData systemExtraData=new Gson().fromJson(customModel.getTemplate().toString(),SystemExtraData.class);
            // The value must be a decimal integer string; a missing or non-numeric value makes
            // Integer.parseInt throw NumberFormatException out of update.
            ol.setBringhtness(Integer.parseInt(systemExtraData.getValue()));
        }else if("BringhtnessUp".equals(customModel.getTemplate().getType().getName())){
            // Up and down differ only in the sign of the fixed step handed to the listener, +50
            // here and -50 below.
            ol.changeBringhtness(50);
        }else if("BringhtnessDown".equals(customModel.getTemplate().getType().getName())){
            ol.changeBringhtness(-50);
        }else if("AppExit".equals(customModel.getTemplate().getType().getName())){
            ol.exit();
        }else if("OpenApp".equals(customModel.getTemplate().getType().getName())){
            SystemExtraData systemExtraData=new Gson().fromJson(customModel.getTemplate().toString(),SystemExtraData.class);
            // A string switch throws NullPointerException when the value is null. An unrecognized
            // key opens nothing but still reaches EngineAction.stopToTalk afterwards.
            switch (systemExtraData.getValue()){
                case "wx_app":
                    AppUtils.toWechat(context);
                    break;
                case "wx_scan":
                    AppUtils.toWechatScan(context);
                    break;
                case "alipay_app":
                    AppUtils.toAlipay(context);
                    break;
                case "alipay_scan":
                    AppUtils.toAlipayScan(context);
                    break;
                case "alipay_pay":
                    AppUtils.toAlipayCode(context);
                    break;
            }
            EngineAction.stopToTalk(context);
        }else if("ReturnApp".equals(customModel.getTemplate().getType().getName())){
            SystemUtils.setTopApp(context);
        }else if ("SetVolume".equals(customModel.getTemplate().getType().getName())){
            SystemExtraData systemExtraData=new Gson().fromJson(customModel.getTemplate().toString(),SystemExtraData.class);
            // Byte.parseByte accepts only -128 to 127, so a value such as 150 throws
            // NumberFormatException instead of being clamped.
            EngineAction.setVolume(context,Byte.parseByte(systemExtraData.getValue()));
        }else if("VolumeUp".equals(customModel.getTemplate().getType().getName())){
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The current music volume is read as a percentage, then stepped by 20 points and
            // clamped before being sent back as a byte.
            int percent= VolumeUtils.getStreamVolumePercent(audioManager, AudioManager.STREAM_MUSIC);
            L.e("当前音量："+percent);
            // The result is capped at 100: at 90 percent the sum is 110, which is over the limit,
            // so 100 is sent, while at 70 percent the value 90 is sent.
            EngineAction.setVolume(context,percent+20<=100?(byte)(percent+20):(byte)100);
        }else if("VolumeDown".equals(customModel.getTemplate().getType().getName())){
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            int percent= VolumeUtils.getStreamVolumePercent(audioManager, AudioManager.STREAM_MUSIC);
            L.e("当前音量："+percent);
            // The result is floored at 0: at 15 percent the difference is -5, so 0 is sent, while
            // at 50 percent the value 30 is sent.
            EngineAction.setVolume(context,percent-20>=0?(byte)(percent-20):0);
        }
    }
}
