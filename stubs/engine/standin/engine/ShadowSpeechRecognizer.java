/*
 * Stand-in for the voice engine's native library: a Robolectric shadow that routes the natives of
 * cn.zenvemex.iace.zenvemex.SpeechRecognizer to StandInEngine.
 */
package standin.engine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import cn.zenvemex.iace.zenvemex.SpeechRecognizer;

@Implements(SpeechRecognizer.class)
public class ShadowSpeechRecognizer {

    @Implementation
    protected boolean holdToTalk(long nativeObject) {
        return StandInEngine.byHandle(nativeObject).tapToTalk();
    }

    @Implementation
    protected boolean tapToTalk(long nativeObject) {
        return StandInEngine.byHandle(nativeObject).tapToTalk();
    }

    @Implementation
    protected boolean stopCapture(long nativeObject) {
        return StandInEngine.byHandle(nativeObject).stopCapture();
    }

    @Implementation
    protected long write(long nativeObject, byte[] audioData, long offset, long size) {
        return StandInEngine.byHandle(nativeObject).write(audioData, offset, size);
    }

    @Implementation
    protected boolean enableWakewordDetection(long nativeObject, String wakeWord) {
        StandInEngine.byHandle(nativeObject).wakewordEnabled = true;
        return true;
    }

    @Implementation
    protected boolean disableWakewordDetection(long nativeObject) {
        StandInEngine.byHandle(nativeObject).wakewordEnabled = false;
        return true;
    }

    @Implementation
    protected boolean isWakewordDetectionEnabled(long nativeObject) {
        return StandInEngine.byHandle(nativeObject).wakewordEnabled;
    }
}
