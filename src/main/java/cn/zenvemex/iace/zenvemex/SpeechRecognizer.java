/*
 * Bridges speech capture to the native engine. holdToTalk, tapToTalk, stopCapture, write and the
 * three wakeword calls forward the handle from getNativeObject to private natives; that handle is
 * 0 until setNativeObject runs. startAudioInput, stopAudioInput, endOfSpeechDetected and
 * wakewordDetected are default hooks for subclasses to override.
 */
package cn.zenvemex.iace.zenvemex;

import cn.zenvemex.iace.core.PlatformInterface;

public abstract class SpeechRecognizer extends PlatformInterface {
    /**
     * Records only the value given at construction; the live state comes from
     * isWakewordDetectionEnabled through the native side.
     */
    private boolean m_initialWakewordDetectionEnabled = false;

    public SpeechRecognizer(boolean wakewordDetectionEnabled) {
        m_initialWakewordDetectionEnabled = wakewordDetectionEnabled;
    }

    public boolean getInitialWakewordDetectionEnabled() {
        return m_initialWakewordDetectionEnabled;
    }

    public boolean startAudioInput() {
        return false;
    }

    public boolean stopAudioInput() {
        return false;
    }

    public boolean holdToTalk() {
        return holdToTalk(getNativeObject());
    }

    public boolean tapToTalk() {
        return tapToTalk(getNativeObject());
    }

    public boolean stopCapture() {
        return stopCapture(getNativeObject());
    }

    /**
     * Passes offset 0, so audioData is read from its start. size is handed on unchanged, and the
     * native's long result is returned as is.
     */
    public long write(byte[] audioData, final long size) {
        return write(getNativeObject(), audioData, 0, size);
    }

    public void endOfSpeechDetected() {
    }

    public boolean wakewordDetected(String wakeWord) {
        return true;
    }

    public boolean enableWakewordDetection(String wakeWord) { return enableWakewordDetection(getNativeObject(), wakeWord); }

    public boolean disableWakewordDetection() { return disableWakewordDetection(getNativeObject()); }

    public boolean isWakewordDetectionEnabled() { return isWakewordDetectionEnabled(getNativeObject()); }

    private native boolean holdToTalk(long nativeObject);

    private native boolean tapToTalk(long nativeObject);

    private native boolean stopCapture(long nativeObject);

    private native long write(long nativeObject, byte[] audioData, long offset, long size);

    private native boolean enableWakewordDetection(long nativeObject, String wakeWord);

    private native boolean disableWakewordDetection(long nativeObject);

    private native boolean isWakewordDetectionEnabled(long nativeObject);
}
