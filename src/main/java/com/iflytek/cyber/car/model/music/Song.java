/*
 * Song entry parsed by Gson and passed between components as a Parcelable; only sourceIcon needs a
 * SerializedName, since the other keys match the field names.
 */
package com.iflytek.cyber.car.model.music;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 一首歌（也是歌单、专辑等分组条目：id、名称、封面）。随 SongGroups 放进 Intent，所以是 Parcelable。
 * JSON: {"id","name","artist","image","source","source_icon","liked","available"}
 * Parcel order is id, name, artist, image, source, sourceIcon, liked, available.
 */
public class Song implements Parcelable {
    public String id;
    public String name;
    public String artist;
    public String image;
    public String source;
    @SerializedName("source_icon")
    public String sourceIcon;
    public boolean liked;
    public boolean available;

    public Song() {
    }

    /**
     * 搜索结果转成歌曲列表：返回新的列表（调用方把它加进自己的列表），跳过空项
     */
    public static List<Song> getFromSearch(List<Song> results) {
        // A null input gives an empty list, and null entries are dropped: [a, null, b] becomes [a,
        // b].
        List<Song> songs = new ArrayList<>();
        if (results != null) {
            for (Song result : results) {
                if (result != null) {
                    songs.add(result);
                }
            }
        }
        return songs;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later field.
     */
    protected Song(Parcel in) {
        id = in.readString();
        name = in.readString();
        artist = in.readString();
        image = in.readString();
        source = in.readString();
        sourceIcon = in.readString();
        // Each boolean travels as one byte, 1 or 0, and any nonzero byte reads back as true.
        liked = in.readByte() != 0;
        available = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(artist);
        dest.writeString(image);
        dest.writeString(source);
        dest.writeString(sourceIcon);
        dest.writeByte((byte) (liked ? 1 : 0));
        dest.writeByte((byte) (available ? 1 : 0));
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    /**
     * Android looks up this static CREATOR field to rebuild Song objects, including the typed
     * lists in SongGroups.
     */
    public static final Creator<Song> CREATOR = new Creator<Song>() {
        @Override
        public Song createFromParcel(Parcel in) {
            return new Song(in);
        }

        @Override
        public Song[] newArray(int size) {
            return new Song[size];
        }
    };
}
