/*
 * Gson-mapped state: speaker volume and mute, a playing flag read from the "music_player" key, and
 * a Song.
 */
package com.iflytek.cyber.car.model.music;

import com.google.gson.annotations.SerializedName;

public class MusicState {

    public Speaker speaker;
    @SerializedName("music_player")
    public PlayState playState;
    public Song music;

    public static class PlayState {
        public boolean playing;
    }

    public static class Speaker {
        public int volume;
        public boolean mute;
    }
}
