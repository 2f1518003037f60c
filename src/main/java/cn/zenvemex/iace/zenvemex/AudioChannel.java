/*
 * Holds a media player and its speaker as one platform interface. Subclasses fix the channel kind,
 * and callers reach both parts through the getters.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

/**
 * 一路音频输出：播放器加上它的音量控制
 */
public class AudioChannel extends PlatformInterface {
    private MediaPlayer m_mediaPlayer;
    private Speaker m_speaker;

    public AudioChannel(MediaPlayer mediaPlayer, Speaker speaker, Speaker.Type speakerType) {
        m_mediaPlayer = mediaPlayer;
        m_speaker = speaker;
    }

    public MediaPlayer getMediaPlayer() {
        return m_mediaPlayer;
    }

    public Speaker getSpeaker() {
        return m_speaker;
    }
}
