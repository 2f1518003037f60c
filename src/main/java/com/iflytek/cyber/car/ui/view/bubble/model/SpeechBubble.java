/*
 * Holds the text of a speech bubble. It writes that text, followed by the inherited duration, to a
 * parcel, and the Parcel constructor reads them back in that order.
 */
package com.iflytek.cyber.car.ui.view.bubble.model;

import android.annotation.SuppressLint;
import android.os.Parcel;

import com.iflytek.cyber.car.ui.view.bubble.BubbleData;

@SuppressLint("ParcelCreator")
public class SpeechBubble extends BubbleData {

    public String text;

    public SpeechBubble() {

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.text);
        dest.writeLong(this.duration);
    }

    protected SpeechBubble(Parcel in) {
        this.text = in.readString();
        this.duration = in.readLong();
    }

    @Override
    public int describeContents() {
        return 0;
    }

}
