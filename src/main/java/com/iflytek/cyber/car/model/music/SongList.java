package com.iflytek.cyber.car.model.music;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Each song's "source_icon" key maps to sourceIcon.
 */
public class SongList {
    public String image;
    public String name;
    public List<Song> songs;

    public static class Song {
        public String artist;
        public String id;
        public String name;
        public String image;
        public String source;
        @SerializedName("source_icon")
        public String sourceIcon;
        public boolean liked;
        public boolean available;
    }
}
