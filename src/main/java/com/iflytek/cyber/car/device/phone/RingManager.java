/*
 * Preloads three short prompt tones into one SoundPool and plays them by the public tone
 * constants. The constructor builds the pool and loads every tone. play maps a constant to its
 * loaded sound id.
 */
package com.iflytek.cyber.car.device.phone;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.RawRes;
import android.util.SparseIntArray;

import com.iflytek.cyber.car.R;

public class RingManager {

    public static final int TONE_REC_START = 1;
    public static final int TONE_REC_STOP = 2;
    public static final int TONE_RESULT = 3;

    private final Context context;

    private final SparseIntArray tones;
    private final SoundPool soundPool;

    public RingManager(Context context) {
        this.tones = new SparseIntArray();

        this.context = context;
        this.soundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                        .setUsage(AudioAttributes.USAGE_MEDIA)
                        .build())
                .build();

        load(TONE_REC_START, R.raw.tone_rec_start);
        load(TONE_REC_STOP, R.raw.tone_rec_end);
        load(TONE_RESULT, R.raw.tone_result);
    }

    private void load(int keyCode, @RawRes int resId) {
        // SoundPool.load returns the sound id right away while decoding finishes asynchronously;
        // that id is what is stored under the constant.
        tones.put(keyCode, soundPool.load(context, resId, 1));
    }

    public boolean play(int keyCode) {
        // Keys that were never loaded give -1, which play treats as unknown.
        int soundId = tones.get(keyCode, -1);
        if (soundId == -1) {
            // tone不存在
            return false;
        } else {
            // play the sound
            soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            // True means the tone was found, not that playback was confirmed.
            return true;
        }
    }
}
