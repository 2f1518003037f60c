/*
 * Bubble data whose parcel form carries only the inherited duration field.
 */
package com.iflytek.cyber.car.ui.view.bubble.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.cyber.car.ui.view.bubble.BubbleData;

public class ConnectQ11Bubble extends BubbleData {
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only duration is written, and the Parcel constructor reads it back. Any other field must
        // be written here and read there in the same order.
        dest.writeLong(duration);
    }

    public ConnectQ11Bubble() {
    }

    protected ConnectQ11Bubble(Parcel in) {
        duration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android rebuilds instances through this static CREATOR, which delegates to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<ConnectQ11Bubble> CREATOR = new Parcelable
            .Creator<ConnectQ11Bubble>() {
        @Override
        public ConnectQ11Bubble createFromParcel(Parcel source) {
            return new ConnectQ11Bubble(source);
        }

        @Override
        public ConnectQ11Bubble[] newArray(int size) {
            return new ConnectQ11Bubble[size];
        }
    };
}
