package com.iflytek.cyber.iot.show.core.model;

import com.iflytek.cyber.car.model.music.MusicImage;

/**
 * Gson model of the "content" object of a renderPlayerInfo payload. titleSubtext1 is the artist.
 */
public class Content implements PlayerViewContent {
    private String title;
    private String titleSubtext1;
    private MusicImage art;

    @Override
    public MusicImage getArt() {
        return art;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitleSubtext1() {
        return titleSubtext1;
    }
}
