/*
 * Plays short spoken warnings for being offline, a slow network or no connected device. play first
 * stops navigation speech through EngineAction, then playVoice maps the tip name to a raw resource
 * and plays it with MediaPlayer. A static isPlaying flag drops new tips while one is active, and a
 * timer clears it 4 seconds later. A second path streams a 16 kHz mono 16-bit PCM asset through a
 * shared static AudioTrack on a new thread.
 */
package com.iflytek.cyber.car.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.text.TextUtils;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.util.logger.L;

import java.io.IOException;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

public class VoiceTipsUtils {

    /**
     * 网断开了
     */
    private static final String OFFLINE_FILE_NAME = "you_are_offline.pcm";
    /**
     * 网卡
     */
    private static final String NETWORK_SLOW_FILE_NAME = "please_retry.pcm";

    /**
     *  未连接设备
     */
    private static final String NOT_DEVICE_FILE_NAME = "not_connected_device.pcm";

    /**
     * Shared across calls: each PCM playback stops and releases the previous track before creating
     * its own.
     */
    private static AudioTrack audioTrack;
    /**
     * Set when a tip starts and cleared only by the 4000 ms timer, not when the sound ends.
     */
    private static boolean isPlaying;

    private static final int SAMPLE_RATE_16K = 16000;
    private static final int ENDPOINTING_THRESHOLD = 60;
    private static final int STARTPOINTING_THRESHOLD = 60;

    public enum Type{
        OFFLINE,NETWORK_SLOW,NO_DEVICE
    }
    /**
     * type must not be null, or the switch throws; navigation speech is stopped even when the tip
     * is then skipped because one is already playing.
     */
    public static void play(Context context, Type type){

        EngineAction.stopNaviTts(context);
        switch (type){
            case OFFLINE:
                L.e("发送网络未连接语音");
                playVoice(context, OFFLINE_FILE_NAME);
                break;
            case NETWORK_SLOW:
                L.e("发送网络慢语音");
                playVoice(context,NETWORK_SLOW_FILE_NAME);
                break;
            case NO_DEVICE: {
                L.e("发送网络慢语音");
                playVoice(context, NOT_DEVICE_FILE_NAME);
                break;
            }
        }
    }

    private static void playPcm(String fileName, Context context) {
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        AssetManager am = context.getAssets();
        try {
            // The asset is opened on the calling thread, so a missing file fails here with
            // IOException; the new thread then owns the stream and closes it.
            InputStream inputStream = am.open(fileName);
            new Thread(() -> {
                if (audioTrack != null) {
                    if (audioTrack.getState() == AudioTrack.PLAYSTATE_PLAYING) {
                        audioTrack.stop();
                    }

                    if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
                        audioTrack.release();
                    }
                }
                audioTrack = VoiceTipsUtils.createTrack(SAMPLE_RATE_16K, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
                audioTrack.play();
                // 640 bytes is 320 16-bit samples, which is 20 ms of audio at 16 kHz mono; in
                // streaming mode write blocks until the data is queued, which paces the loop.
                int writeLenBytes = 640;
                byte[] bytes = new byte[writeLenBytes];
                try {
                    int readLen;
                    while ((readLen = inputStream.read(bytes)) > 0) {
                        audioTrack.write(bytes, 0, readLen);
                    }
                } catch (IOException | IllegalStateException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }



    /**
     * An unknown name leaves rawId at 0 and returns silently; fileName must not be null because
     * equals is called on it.
     */
    public static void playVoice(Context context, String fileName){
        int rawId = 0;
        if (fileName.equals(NETWORK_SLOW_FILE_NAME)){
            rawId = R.raw.retry;
        }else if (fileName.equals(OFFLINE_FILE_NAME)){
            rawId =  R.raw.offline;
        }else if(fileName.equals(NOT_DEVICE_FILE_NAME)){
            rawId = R.raw.no_device;
        }
        try {
            if (rawId == 0 || isPlaying){
                return;
            }
            // If create returns null, start throws, the catch prints it, and isPlaying stays
            // false.
            MediaPlayer mp = MediaPlayer.create(context,rawId);
            mp.start();
            isPlaying = true;
            // The player is released after a fixed 4000 ms whatever the sound's length, which also
            // lifts the isPlaying block; each tip makes a new Timer with its own thread.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    isPlaying = false;
                    mp.release();
                }
            }, 4000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Uses the smallest buffer the platform reports for this rate and format, streaming on the
     * music stream.
     */
    private static AudioTrack createTrack(int sampleRate, int channelConfig, int audioFormat) {
        final int bufferSize = AudioTrack.getMinBufferSize(sampleRate, channelConfig, audioFormat);
        return new AudioTrack(AudioManager.STREAM_MUSIC,
                sampleRate, channelConfig, audioFormat,
                bufferSize, AudioTrack.MODE_STREAM);
    }

}
