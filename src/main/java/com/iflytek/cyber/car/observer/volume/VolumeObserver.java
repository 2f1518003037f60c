package com.iflytek.cyber.car.observer.volume;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;

import java.util.Observable;
import java.util.Observer;

/**
 * Forwards the recording level of RECORD_VOLUME entries, {"template":{"volume":0..100},...}, to
 * the listener. These arrive for every 20 ms audio frame on the audio thread, so nothing is logged
 * here; the listener is called on that thread.
 */
public class VolumeObserver implements Observer {
    private Context context;
    private VolumeListener vl;

    public VolumeObserver(Context context, VolumeListener vl) {
        this.context = context;
        this.vl = vl;
    }

    @Override
    public void update(Observable o, Object arg) {
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.RECORD_VOLUME) {
            return;
        }
        VolumeData data = new Gson().fromJson(entry.getJSON().toString(), VolumeData.class);
        vl.onVolume(data.template.volume);
    }

    public interface VolumeListener {
        /**
         * @param volume 0..100, in steps of 10
         */
        void onVolume(int volume);
    }

    /**
     * Gson target for the entry.
     */
    private static class VolumeData {
        private Template template;

        private static class Template {
            private int volume;
        }
    }
}
