/*
 * Holds one place's forecast for a weather bubble: city, temperature range, date, icon address,
 * condition, current temperature and the inherited duration. Seven strings and then the duration
 * long are written in a fixed order, and the Parcel constructor must read them in that same order.
 */
package com.iflytek.cyber.car.ui.view.bubble.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.cyber.car.ui.view.bubble.BubbleData;

public class WeatherBubble extends BubbleData {
    public String city;
    public String tempRange;
    public String date;
    public String weatherPicUrl;
    public String weather;
    public String temp;
    public String dateNorm;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.city);
        dest.writeString(this.tempRange);
        dest.writeString(this.date);
        dest.writeString(this.weatherPicUrl);
        dest.writeString(this.weather);
        dest.writeString(this.temp);
        dest.writeString(this.dateNorm);
        dest.writeLong(this.duration);
    }

    public WeatherBubble() {
    }

    protected WeatherBubble(Parcel in) {
        this.city = in.readString();
        this.tempRange = in.readString();
        this.date = in.readString();
        this.weatherPicUrl = in.readString();
        this.weather = in.readString();
        this.temp = in.readString(); 
        this.dateNorm = in.readString();
        this.duration = in.readLong();
    }

    /**
     * Rebuilds a bubble through the Parcel constructor; newArray only allocates an empty array.
     */
    public static final Parcelable.Creator<WeatherBubble> CREATOR = new Parcelable.Creator<WeatherBubble>() {
        @Override
        public WeatherBubble createFromParcel(Parcel source) {
            return new WeatherBubble(source);
        }

        @Override
        public WeatherBubble[] newArray(int size) {
            return new WeatherBubble[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }
}
