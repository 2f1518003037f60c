/*
 * Speech synthesizer built on a media player and a speaker; the second constructor takes both from
 * one MediaPlayerHandler, passing the handler itself as the player and its getSpeaker() result as
 * the speaker.
 */
package com.iflytek.cyber.car.impl.synthesizer;

import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.Speaker;
import cn.zenvemex.iace.zenvemex.SpeechSynthesizer;

import com.iflytek.cyber.car.impl.media.MediaPlayerHandler;

public class SpeechSynthesizerHandler extends SpeechSynthesizer {

    public SpeechSynthesizerHandler(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker);
    }

    public SpeechSynthesizerHandler(MediaPlayerHandler mediaPlayerHandler) {
        this(mediaPlayerHandler, mediaPlayerHandler.getSpeaker());
    }
}
