/*
 * Forwards map zoom directives to a MapListener. update returns early unless this observer's
 * context is the very object CarApp reports as the current activity, the argument is a LogEntry of
 * type CUSTOM_MAP, and the parsed CustomModel's template type is ChangeZoomLevel. Only then is the
 * template's string form parsed again into MapData, and its zoom level is passed to zoom.
 */
package com.iflytek.cyber.car.observer.custom.map;

import android.content.Context;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class MapObserver implements Observer {
    private Context context;

    public MapObserver(Context context, MapListener ml) {
        this.context = context;
        this.ml = ml;
    }

    private MapListener ml;

    @Override
    public void update(Observable o, Object arg) {
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_MAP) {
            return;
        }
        L.e(entry.getJSON().toString());
        CustomModel model = new Gson().fromJson(entry.getJSON().toString(), CustomModel.class);
        if ("ChangeZoomLevel".equals(model.getTemplate().getType().getName())) {
            // Template types other than ChangeZoomLevel are ignored without any effect.
            MapData data = new Gson().fromJson(model.getTemplate().toString(), MapData.class);
            ml.zoom(data.getZoomLevel());
        }
    }

    public interface MapListener {
        void zoom(float zoomLevel);
    }
}
