/*
 * Audio channel that passes Speaker.Type.IVS_SYNCED to AudioChannel, where Notifications passes
 * null.
 */
package cn.zenvemex.iace.zenvemex;

public class SpeechSynthesizer extends AudioChannel {
    public SpeechSynthesizer(MediaPlayer mediaPlayer, Speaker speaker) {
        super(mediaPlayer, speaker, Speaker.Type.IVS_SYNCED);
    }
}
