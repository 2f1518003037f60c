/*
 * Holds the data for an action-list bubble: a title, a countdown and an array of Item choices.
 * Each Item carries display text, an image label, and the event name and payload used when it is
 * chosen. Both classes are Parcelable, and each Parcel constructor reads fields back in exactly
 * the order writeToParcel wrote them.
 */
package com.iflytek.cyber.car.ui.view.bubble.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.iflytek.cyber.car.model.music.MusicImage;
import com.iflytek.cyber.car.ui.view.bubble.BubbleData;

public class ActionListBubble extends BubbleData {
    public String mainTitle;
    public Item[] items;
    public long countDown;
    public String dialogRequestId;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.mainTitle);
        dest.writeLong(countDown);
        // writeTypedArray accepts a null array, and createTypedArray then gives back null.
        dest.writeTypedArray(this.items, flags);
    }

    public ActionListBubble() {
    }

    /**
     * Must mirror writeToParcel field for field and in the same order.
     */
    protected ActionListBubble(Parcel in) {
        this.mainTitle = in.readString();
        this.countDown = in.readLong();
        this.items = in.createTypedArray(Item.CREATOR);
    }

    public static final Parcelable.Creator<ActionListBubble> CREATOR = new Parcelable.Creator<ActionListBubble>() {
        @Override
        public ActionListBubble createFromParcel(Parcel source) {
            return new ActionListBubble(source);
        }

        @Override
        public ActionListBubble[] newArray(int size) {
            return new ActionListBubble[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One choice in the list; its eventPayload is what the bubble adapter posts when the item is
     * picked or the countdown ends.
     */
    public static class Item implements Parcelable {
        public MusicImage label;
        public String title;
        public String subTitle;
        public String eventPayload;
        public String eventName;

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.title);
            dest.writeParcelable(this.label, flags);
            dest.writeString(this.subTitle);
            dest.writeString(this.eventName);
            dest.writeString(this.eventPayload);
        }

        public Item() {
        }

        protected Item(Parcel in) {
            this.title = in.readString();
            // MusicImage's class loader is passed so that the label can be recreated from the
            // parcel.
            this.label = in.readParcelable(MusicImage.class.getClassLoader());
            this.subTitle = in.readString();
            this.eventName = in.readString();
            this.eventPayload = in.readString();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }
}
