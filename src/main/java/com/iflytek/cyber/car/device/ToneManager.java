/*
 * Preloads three short tones into a SoundPool limited to one stream and plays them by numeric id.
 * Loading is asynchronous, so a tone played right after construction may not sound yet. play
 * returns false only for ids that were never loaded.
 */
package com.iflytek.cyber.car.device;

import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.RawRes;
import android.util.SparseIntArray;

import com.iflytek.cyber.car.R;

public class ToneManager {

    public static final int TONE_REC_START = 1;
    public static final int TONE_REC_START1 = 11;
    public static final int TONE_REC_START2 = 12;
    public static final int TONE_REC_START3 = 13;
    public static final int TONE_REC_START4 = 14;
    public static final int TONE_REC_START5 = 15;
    public static final int TONE_REC_STOP = 2;
    public static final int TONE_RESULT = 3;

    private final Context context;
    private final SoundPool soundPool;
    private final SparseIntArray tones = new SparseIntArray();

    public ToneManager(Context context) {
        this.context = context;
        SoundPool.Builder builder = new SoundPool.Builder();
        // Only one stream plays at a time, so a new tone may cut off one still playing.
        builder.setMaxStreams(1);
        AudioAttributes.Builder aBuilder = new AudioAttributes.Builder();
        aBuilder.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION);
        // Tones are routed through the music stream with media usage.
        aBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        aBuilder.setUsage(AudioAttributes.USAGE_MEDIA);
        builder.setAudioAttributes(aBuilder.build());
        this.soundPool = builder.build();
        load(TONE_REC_START, R.raw.tone_rec_start);
        load(TONE_REC_STOP, R.raw.tone_rec_end);
        load(TONE_RESULT, R.raw.tone_result);
    }

    private void load(int toneId, @RawRes int toneRes) {
        tones.put(toneId, soundPool.load(context, toneRes, 1));
    }

    public boolean play(int toneId) {
        // -1 marks an unknown id. TONE_REC_START1 to TONE_REC_START5 have no loaded sound, so
        // play(11) returns false.
        int id = tones.get(toneId, -1);
        if (id == -1) {
            return false;
        }
        // Plays at full volume on both channels, with priority 1, no loop and normal rate.
        soundPool.play(id, 1f, 1f, 1, 0, 1f);
        return true;
    }

}
