/*
 * An image description with several Source variants carrying URLs, a size string and pixel
 * dimensions, passable through an Android Parcel. Each class writes and reads its fields in the
 * same order. MusicImage stores its sources with writeList and reads them back using Source's
 * class loader.
 */
package com.iflytek.cyber.car.model.music;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class MusicImage implements Parcelable {

    public String contentDescription;
    public List<Source> sources;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contentDescription);
        // writeList tags each element with its type, so the list may hold only values Parcel can
        // write, such as Source. A null list arrives as an empty one, because the reading side
        // creates the list first.
        dest.writeList(sources);
    }

    public MusicImage() {
    }

    protected MusicImage(Parcel in) {
        contentDescription = in.readString();
        // The list must exist before readList, which appends into it rather than creating it.
        sources = new ArrayList<>();
        // Source's class loader lets the parcel find Source.CREATOR when rebuilding each element.
        in.readList(sources, Source.class.getClassLoader());
    }

    public static final Creator<MusicImage> CREATOR = new Creator<MusicImage>() {
        @Override
        public MusicImage createFromParcel(Parcel in) {
            return new MusicImage(in);
        }

        @Override
        public MusicImage[] newArray(int size) {
            return new MusicImage[size];
        }
    };

    public static class Source implements Parcelable {
        public String url;
        public String darkBackgroundUrl;
        public String size;
        public long widthPixels;
        public long heightPixels;

        public Source() {
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(url);
            dest.writeString(darkBackgroundUrl);
            dest.writeString(size);
            dest.writeLong(widthPixels);
            dest.writeLong(heightPixels);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match writeToParcel: url, darkBackgroundUrl, size, then widthPixels and
         * heightPixels.
         */
        protected Source(Parcel in) {
            url = in.readString();
            darkBackgroundUrl = in.readString();
            size = in.readString();
            widthPixels = in.readLong();
            heightPixels = in.readLong();
        }

        public static final Creator<Source> CREATOR = new Creator<Source>() {
            @Override
            public Source createFromParcel(Parcel in) {
                return new Source(in);
            }

            @Override
            public Source[] newArray(int size) {
                return new Source[size];
            }
        };
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
