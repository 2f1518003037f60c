package com.iflytek.cyber.car.observer.iat;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

/**
 * Forwards the live recognised text of IAT_LOG entries, {"template":{"text":..,"reverted":..},...},
 * to the listener. Only the current activity reacts. The listener is called on the posting
 * thread.
 */
public class IatObserver implements Observer {
    private Context context;
    private IatListener il;

    public IatObserver(Context context, IatListener il) {
        this.context = context;
        this.il = il;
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
        if (entry.getType() != LoggerHandler.IAT_LOG) {
            return;
        }
        L.e("update " + entry.getJSON().toString());
        IatData data = new Gson().fromJson(entry.getJSON().toString(), IatData.class);
        il.onText(data.template.text);
    }

    public interface IatListener {
        void onText(String text);
    }

    /**
     * Gson target for the entry; only the recognised text is read.
     */
    private static class IatData {
        private Template template;

        private static class Template {
            private String text;
        }
    }
}
