/*
 * Holds one help entry: an id compared against the ID constants, a resource id, a title, a
 * description and a shown flag. It can be sent through an Android Parcel, written by writeToParcel
 * and rebuilt through CREATOR and the Parcel constructor.
 */
package com.iflytek.cyber.car.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Help implements Parcelable {

    /**
     * The shown IDs skip 4 and 5, so they cannot serve as a dense array index.
     */
    public static final int USER_HELP_ID = 0;
    public static final int MAP_ID = 1;
    public static final int MUSIC_ID = 2;
    public static final int MESSAGE_ID = 3;
    public static final int SETTINGS_ID = 6;
    public static final int RADIO_ID = 7;
    public static final int CONTACTS_ID = 8;
    public static final int EDUCATION_ID = 9;

    public int id;
    public int resId;
    public String title;
    public String desc;
    public boolean isShow;

    public Help(int id,int resId, String title, String desc) {
        this.id = id;
        this.resId = resId;
        this.title = title;
        this.desc = desc;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean show) {
        isShow = show;
    }

    /**
     * Reads in the exact order writeToParcel writes: int, int, string, string. Reordering either
     * side shifts every later value.
     */
    protected Help(Parcel in) {
        id = in.readInt();
        resId = in.readInt();
        title = in.readString();
        desc = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(resId);
        dest.writeString(title);
        dest.writeString(desc);
    }

    /**
     * Android calls this to rebuild Help objects and arrays from a Parcel.
     */
    public static final Creator<Help> CREATOR = new Creator<Help>() {
        @Override
        public Help createFromParcel(Parcel in) {
            return new Help(in);
        }

        @Override
        public Help[] newArray(int size) {
            return new Help[size];
        }
    };

    @Override
    public String toString() {
        return "Help{" +
                "id=" + id +
                ", resId=" + resId +
                ", title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", isShow=" + isShow +
                '}';
    }
}
