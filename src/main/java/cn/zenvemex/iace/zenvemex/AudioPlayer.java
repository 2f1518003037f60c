/*
 * Builds a long-form audio channel, passing the IVS_SYNCED speaker type to the base constructor.
 */
package cn.zenvemex.iace.zenvemex;

/**
 * 音乐等长音频的播放通道
 */
public class AudioPlayer extends AudioChannel {
    public AudioPlayer(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker, Speaker.Type.IVS_SYNCED);
    }
}
