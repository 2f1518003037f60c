/*
 * java.util.Observer that copies the connection status from connection-state log entries into the
 * app object, but only while the context given at construction is the app's current activity.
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

public class ConnectionObserver implements Observer {
    public static final String STATE_OK = "CONNECTED";

    private Context context;

    public ConnectionObserver(Context context) {
        this.context = context;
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
        // Other entry types are ignored; a matching entry's JSON is parsed into ConnectionData and
        // its template status is passed to setState unchanged, whatever string it holds, not only
        // CONNECTED.
        if (entry.getType() == LoggerHandler.CONNECTION_STATE.intValue()) {
            L.e("update " + entry.getJSON().toString());
            ConnectionData data = new Gson().fromJson(entry.getJSON().toString(), ConnectionData.class);
            CarApp.from(context).setState(data.getTemplate().getStatus());
        }
    }

}
