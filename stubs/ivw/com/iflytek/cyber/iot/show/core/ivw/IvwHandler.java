// Stand-in for the native wake-word engine com.iflytek.cyber.iot.show.core.ivw.IvwHandler. It
// recognises nothing: it accepts and counts the audio written to it, and a test or run delivers a
// wake result through wakeUp(keyword), which reaches the listener on the main thread with the JSON
// the real engine reports, {"rlt":[{"keyword":"..."}]}.
package com.iflytek.cyber.iot.show.core.ivw;

import android.os.Handler;
import android.os.Looper;

import org.jetbrains.annotations.NotNull;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.atomic.AtomicLong;

public class IvwHandler {
    private static volatile IvwHandler sLatest;

    private final IvwHandlerListener listener;
    private final AtomicLong bytesWritten = new AtomicLong();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * @param configDir the engine's resource folder; unused here, there are no resources
     */
    public IvwHandler(String configDir, IvwHandlerListener listener) {
        this.listener = listener;
        sLatest = this;
    }

    /**
     * The most recently created engine (each SpeechRecognizerHandler creates its own), or null.
     */
    public static IvwHandler latest() {
        return sLatest;
    }

    /**
     * Takes 16 kHz mono 16-bit PCM; only the byte count is kept.
     */
    public void write(byte[] data, int length) {
        bytesWritten.addAndGet(length);
    }

    public long getBytesWritten() {
        return bytesWritten.get();
    }

    /**
     * Reports the keyword (e.g. KeyWord.WAKE_UP_1, trailing spaces included) as detected.
     */
    public void wakeUp(String keyword) {
        JSONObject item = new JSONObject();
        JSONObject msg = new JSONObject();
        try {
            item.put("keyword", keyword);
            msg.put("rlt", new JSONArray().put(item));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        String oriMsg = msg.toString();
        mainHandler.post(() -> listener.onWakeUp(true, oriMsg));
    }

    public interface IvwHandlerListener {
        void onWakeUp(boolean wakeup, @NotNull String oriMsg);
    }
}
