package com.iflytek.cyber.car.model.music;

import com.iflytek.cyber.iot.show.core.model.Content;
import com.iflytek.cyber.iot.show.core.model.PlayerViewContent;

/**
 * App-wide now-playing state: the content of the latest renderPlayerInfo and whether music is
 * playing. Written by the engine thread, read by the UI.
 */
public class MusicStorage {
    private static final MusicStorage sInstance = new MusicStorage();

    private volatile Content currentContent;
    private volatile boolean musicPlaying;

    public static MusicStorage get() {
        return sInstance;
    }

    public void saveContent(Content content) {
        this.currentContent = content;
    }

    /**
     * null until the first renderPlayerInfo arrives.
     */
    public PlayerViewContent getCurrentContent() {
        return currentContent;
    }

    public boolean isMusicPlaying() {
        return musicPlaying;
    }

    public void setMusicPlaying(boolean musicPlaying) {
        this.musicPlaying = musicPlaying;
    }
}
