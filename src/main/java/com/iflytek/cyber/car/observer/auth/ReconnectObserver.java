/*
 * java.util.Observer that turns reconnect log entries into listener callbacks, acting only while
 * the context given at construction is the app's current activity and the argument is a LogEntry
 * of the reconnect type.
 */
package com.iflytek.cyber.car.observer.auth;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class ReconnectObserver implements Observer {
    private ReconnectListener rl;

    private Context context;

    /**
     * rl is called directly, so it must be non-null before a matching entry arrives.
     */
    public ReconnectObserver(Context context, ReconnectListener rl) {
        this.context = context;
        this.rl = rl;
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
        if (entry.getType() == LoggerHandler.IVS_RECONNECT.intValue()) {
            L.e("update " + entry.getJSON().toString());
            ReconnectData re = new Gson().fromJson(entry.getJSON().toString(), ReconnectData.class);
            // The parsed template state selects the callback: 1 calls onConnecting, 2 calls
            // onNoConnecting, and any other value calls neither.
            if (re.getTemplate().getState() == 1) {
                //重连
                L.e("连接");
                rl.onConnecting();

            } else if (re.getTemplate().getState() == 2) {
                //不连
                L.e("不连");
                rl.onNoConnecting();

            }

        }
    }

    public interface ReconnectListener {
        void onConnecting();

        void onNoConnecting();
    }
}
