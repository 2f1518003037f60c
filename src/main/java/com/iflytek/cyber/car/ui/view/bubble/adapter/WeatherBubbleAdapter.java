/*
 * Shows a weather bubble from a WeatherBubble set through setBubbleData, which must happen before
 * bind. On bind it fills the temperature, condition, range and city text, and loads the icon from
 * weatherPicUrl with Glide.
 */
package com.iflytek.cyber.car.ui.view.bubble.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.bubble.BubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.model.WeatherBubble;

public class WeatherBubbleAdapter extends BubbleAdapter<WeatherBubble> {

    private WeatherBubble bubbleData;

    public void setBubbleData(WeatherBubble bubbleData) {
        this.bubbleData = bubbleData;
    }

    @Override
    public View onCreateBubbleView(Context context, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.bubble_weather, null);
    }

    @Override
    public void onBindBubbleView(View view) {
        // With a temperature, temp and condition go to separate views. Without one, the condition
        // takes the temperature's place and weather_text is hidden; for example, temp "" and
        // weather "Sunny" shows "Sunny" in weather_temp only.
        if (!TextUtils.isEmpty(bubbleData.temp)) {
            ((TextView) view.findViewById(R.id.weather_temp)).setText(bubbleData.temp);
            ((TextView) view.findViewById(R.id.weather_text)).setText(bubbleData.weather);
            view.findViewById(R.id.weather_text).setVisibility(View.VISIBLE);
        } else {
            ((TextView) view.findViewById(R.id.weather_temp)).setText(bubbleData.weather);
            view.findViewById(R.id.weather_text).setVisibility(View.GONE);
        }
        ((TextView) view.findViewById(R.id.weather_temp_range)).setText(bubbleData.tempRange);
        ((TextView) view.findViewById(R.id.weather_position)).setText(bubbleData.city);
        // Glide loads the image asynchronously, tied to the view's context, and sets it on
        // weather_icon when ready.
        GlideApp.with(view.getContext())
                .load(bubbleData.weatherPicUrl)
                .into(((ImageView) view.findViewById(R.id.weather_icon)));
    }

    @Override
    public WeatherBubble getBubbleData() {
        return bubbleData;
    }
}
