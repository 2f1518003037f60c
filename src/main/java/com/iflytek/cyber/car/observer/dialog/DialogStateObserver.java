/*
 * Translates dialog-state log entries into listener callbacks for the foreground activity. Each
 * entry's JSON is parsed into DialogStateData, and its upper-case state string picks onListening,
 * onIdle, onThinking or onSpeaking. Entries meant for other activities, entries of other types,
 * and unknown states produce no call.
 */
package com.iflytek.cyber.car.observer.dialog;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class DialogStateObserver implements Observer {
    private Context context;
    private OnDialogStateChangeListener ol;
    public interface OnDialogStateChangeListener {
        void onIdle();
        void onThinking();
        void onListening();
        void onSpeaking();
    }
    public DialogStateObserver(final Context context, OnDialogStateChangeListener ol) {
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
    if (entry.getType() != LoggerHandler.DIALOG_STATE) {
        return;
    }
        L.e("update "+entry.getJSON().toString());
        DialogStateData dialogStateData=new Gson().fromJson(entry.getJSON().toString(),DialogStateData.class);
        // The match is case-sensitive and expects upper case, unlike the lowercase names in
        // DialogState. A null state throws NullPointerException from the string switch.
        switch (dialogStateData.getTemplate().getState()){
            case "LISTENING":
                ol.onListening();
                break;
            case "IDLE":
                ol.onIdle();
                break;
            case "THINKING":
                ol.onThinking();
                break;
            case "SPEAKING":
                ol.onSpeaking();
                break;
        }
    }
}
