/*
 * Builds an alerts channel from a player and speaker, passing the LOCAL speaker type.
 */
package cn.zenvemex.iace.zenvemex;

/**
 * 闹钟、提醒的播放通道，音量只在本地调节
 */
public class Alerts extends AudioChannel {
    public Alerts(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker, Speaker.Type.LOCAL);
    }
}
