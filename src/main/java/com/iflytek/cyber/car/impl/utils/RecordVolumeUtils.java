/*
 * Turns buffers of 16-bit little-endian samples into a level meter reading. calculateVolume
 * compares the spread from calculateRms in decibels against a running noise estimate and clamps
 * the result to -2..10, and convertRmsDbToVolume maps that range to 0–100 in steps of ten.
 */
package com.iflytek.cyber.car.impl.utils;

import java.math.BigDecimal;

public class RecordVolumeUtils {

    private final static float AUDIO_METER_MAX_DB = 10; // 固定最大值为 10
    private final static float AUDIO_METER_MIN_DB = -2; // 固定最小值为 -2

    /**
     * A static noise estimate that starts at 75, is shared by every call and is updated on each
     * calculateVolume call.
     */
    private static float noiseLevel = 75f;

    public static float calculateVolume(byte[] bytes, int length) {

        float volume;

        final float rmsDb = calculateRms(bytes, length);

        // Louder frames raise the estimate with 0.1% weight and quieter ones lower it with 5%, so
        // it follows drops faster. For example, an RMS of 750 against a noise level of 75 moves
        // the noise to 75.675 and gives about 9.96 dB.
        if (noiseLevel < rmsDb) {
            noiseLevel = 0.999f * noiseLevel + 0.001f * rmsDb;
        } else {
            noiseLevel = 0.95f * noiseLevel + 0.05f * rmsDb;
        }

        float rmsDB = (0 < noiseLevel && 0.000001 < (rmsDb / noiseLevel)) ?
                new BigDecimal(10.0f * Math.log10(rmsDb / noiseLevel)).floatValue()
                : -120f;

        volume = Math.min(Math.max(rmsDB, AUDIO_METER_MIN_DB), AUDIO_METER_MAX_DB);
        return volume;
    }

    /// standard deviation of the little-endian 16-bit samples, read from the end of the buffer
    public static float calculateRms(byte[] bytes, int length) {
        int mNumberOfSamples = length / 2;
        long mSum = 0;
        long mSumSq = 0;

        // The length must be at least 2, otherwise the final integer division throws
        // ArithmeticException.
        for (int i = length; i >= 2; i -= 2) {
            short sample = (short) ((bytes[i - 1] << 8) + (bytes[i - 2] & 0xff));
            mSum += sample;
            mSumSq += sample * sample;
        }

        return (float) Math.sqrt((mSumSq * mNumberOfSamples - mSum * mSum)
                / (mNumberOfSamples * mNumberOfSamples));
    }

    public static int convertRmsDbToVolume(float rmsDB) {
        float volume = Math.min(Math.max(rmsDB, AUDIO_METER_MIN_DB), AUDIO_METER_MAX_DB);
        int mVolume = (int) ((volume + (-AUDIO_METER_MIN_DB)) * 100 / (AUDIO_METER_MAX_DB
                + (-AUDIO_METER_MIN_DB)));
        // For example, 4 dB gives (4+2)*100/12 = 50, while 1 dB gives 25, which is below 30, so
        // the result is 0.
        if (mVolume < 30) {
            return 0;
        } else {
            return mVolume / 10 * 10;
        }
    }
}
