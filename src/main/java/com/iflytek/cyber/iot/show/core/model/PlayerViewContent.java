package com.iflytek.cyber.iot.show.core.model;

import com.iflytek.cyber.car.model.music.MusicImage;

/**
 * What the player view shows of the now-playing content: album art, song title and artist.
 */
public interface PlayerViewContent {
    MusicImage getArt();

    String getTitle();

    String getTitleSubtext1();
}
