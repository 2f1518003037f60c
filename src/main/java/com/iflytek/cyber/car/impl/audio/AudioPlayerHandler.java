/*
 * Adapts the engine's AudioPlayer so it can be built from one MediaPlayerHandler, which supplies
 * both the player and its speaker.
 */
package com.iflytek.cyber.car.impl.audio;

import cn.zenvemex.iace.zenvemex.AudioPlayer;
import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.Speaker;

import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;

public class AudioPlayerHandler extends AudioPlayer {

    public AudioPlayerHandler(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker);
    }

    public AudioPlayerHandler(MediaPlayerHandler mediaPlayer) {
        // Both arguments come from the same handler, so the player and speaker stay paired.
        this(mediaPlayer, mediaPlayer.getSpeaker());
    }
}
