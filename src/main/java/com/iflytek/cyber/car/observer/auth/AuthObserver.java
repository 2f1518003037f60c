/*
 * java.util.Observer that turns auth log entries into listener callbacks: update ignores
 * everything unless the activity passed in is the app's current activity and the argument is a
 * LogEntry of the auth type, then parses the entry's JSON into AuthData and dispatches on
 * auth_state.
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

public class AuthObserver implements Observer {
    private OnAuthChangeListener ol;
    private Context context;

    public AuthObserver(Context context, OnAuthChangeListener ol) {
        this.context = context;
        this.ol = ol;
    }

    @Override
    public void update(Observable o, Object arg) {
        // Reference comparison, so entries arriving while another activity is current are dropped,
        // not queued.
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() == LoggerHandler.AUTH_LOG.intValue()) {
            L.e("update " + entry.getJSON().toString());
            AuthData au = new Gson().fromJson(entry.getJSON().toString(), AuthData.class);
            // States other than REFRESHED and UNINITIALIZED produce no callback.
            if ("REFRESHED".equals(au.getTemplate().getAuth_state())) {
                //access_token更新了
                ol.onRefreshToken();

            } else if ("UNINITIALIZED".equals(au.getTemplate().getAuth_state())) {
                //未授权
                if (ol != null) {
                    ol.onUnIntialized();
                }
            }
        }
    }

    public interface OnAuthChangeListener {
        void onRefreshToken();

        void onUnIntialized();
    }
}
