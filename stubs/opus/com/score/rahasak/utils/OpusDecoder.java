// Stand-in for the JNI Opus decoder com.score.rahasak.utils.OpusDecoder (native library "senz").
// The decoding is done by the pure-Java Concentus decoder (io.github.jaredmdobson:concentus).
package com.score.rahasak.utils;

import io.github.jaredmdobson.concentus.OpusError;
import io.github.jaredmdobson.concentus.OpusException;

public class OpusDecoder {
    private io.github.jaredmdobson.concentus.OpusDecoder decoder;

    /**
     * @return false when the rate or channel count is not one Opus supports
     */
    public boolean init(int sampleRate, int channels) {
        try {
            decoder = new io.github.jaredmdobson.concentus.OpusDecoder(sampleRate, channels);
            return true;
        } catch (OpusException e) {
            return false;
        }
    }

    /**
     * Decodes one whole Opus packet into 16-bit little-endian PCM.
     *
     * @param in     the packet
     * @param out    receives frames * channels * 2 bytes at most
     * @param frames the most samples per channel to decode
     * @return the samples per channel decoded, or a negative Opus error code
     */
    public int decode(byte[] in, byte[] out, int frames) {
        try {
            return decoder.decode(in, 0, in.length, out, 0, frames, false);
        } catch (OpusException e) {
            return OpusError.OPUS_INTERNAL_ERROR;
        }
    }
}
