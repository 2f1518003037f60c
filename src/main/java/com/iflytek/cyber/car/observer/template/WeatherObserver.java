package com.iflytek.cyber.car.observer.template;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.ui.view.bubble.model.WeatherBubble;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

/**
 * Turns WEATHER_TEMPLATE entries into a WeatherBubble for the listener. Only the current activity
 * reacts. The template is the cloud's renderTemplate payload:
 * {"type":"WeatherTemplate","city":..,"date":..,"dateNorm":..,"weather":..,"temp":..,
 * "tempRange":..,"weatherPicUrl":..,"duration":<ms>}. A missing duration is 0, which BubblePublisher
 * treats as manual dismissal.
 */
public class WeatherObserver implements Observer {
    private Context context;
    private WeatherListener wl;
    private Handler handler = new Handler(Looper.getMainLooper());

    public WeatherObserver(Context context, WeatherListener wl) {
        this.context = context;
        this.wl = wl;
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
        if (entry.getType() != LoggerHandler.WEATHER_TEMPLATE) {
            return;
        }
        L.e("update " + entry.getJSON().toString());
        WeatherData data = new Gson().fromJson(entry.getJSON().toString(), WeatherData.class);
        WeatherBubble bubble = new WeatherBubble();
        bubble.city = data.template.city;
        bubble.date = data.template.date;
        bubble.dateNorm = data.template.dateNorm;
        bubble.weather = data.template.weather;
        bubble.temp = data.template.temp;
        bubble.tempRange = data.template.tempRange;
        bubble.weatherPicUrl = data.template.weatherPicUrl;
        bubble.duration = data.template.duration;
        // The listener shows the bubble directly, so it is called on the main thread.
        handler.post(() -> wl.onWeather(bubble));
    }

    public interface WeatherListener {
        void onWeather(WeatherBubble bubble);
    }

    /**
     * Gson target for the entry.
     */
    private static class WeatherData {
        private Template template;

        private static class Template {
            private String city;
            private String date;
            private String dateNorm;
            private String weather;
            private String temp;
            private String tempRange;
            private String weatherPicUrl;
            private long duration;
        }
    }
}
