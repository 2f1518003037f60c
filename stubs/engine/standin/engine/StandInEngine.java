/*
 * Stand-in for the voice engine's native side (the cn.zenvemex.iace native library and its cloud), which
 * can't be had here. The Shadow* classes beside it route every native method of cn.zenvemex.iace to one
 * object of this class. It keeps the registered platform interfaces, answers configure/register/start,
 * reports the connection, walks the dialog states for tap-to-talk and records what the app sends.
 * It recognises nothing and invents no answers: a run acts as the cloud through the public methods
 * (intermediate text, templates, custom directives, media and speech URLs, engine log lines).
 * Engine-to-app calls are posted on the main thread.
 */
package standin.engine;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import cn.zenvemex.iace.core.PlatformInterface;
import cn.zenvemex.iace.core.config.EngineConfiguration;
import cn.zenvemex.iace.logger.Logger;
import cn.zenvemex.iace.zenvemex.AudioChannel;
import cn.zenvemex.iace.zenvemex.AudioPlayer;
import cn.zenvemex.iace.zenvemex.AuthProvider;
import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.SpeechRecognizer;
import cn.zenvemex.iace.zenvemex.SpeechSynthesizer;
import cn.zenvemex.iace.zenvemex.TemplateRuntime;
import cn.zenvemex.iace.zenvemex.ZenvemexClient;

/**
 * Keeps a static registry of engines keyed by an id counted from 1, and gives each attached
 * platform interface a handle of id × 1000 plus the number of interfaces already attached plus
 * one, so engine 2's first interface gets 2001. Calls arriving by handle reach their engine
 * through BY_HANDLE, or the empty DETACHED engine once dispose has removed them. start succeeds
 * only after configure has stored at least one configuration that parses as JSON. Each app call is
 * recorded in the public lists, and every callback to the app is posted to the main looper, so a
 * run must let that looper idle before it checks the results.
 */
public class StandInEngine {
    private static final Map<Long, StandInEngine> ENGINES = new HashMap<>();
    /** native handle of a platform interface -> its engine */
    private static final Map<Long, StandInEngine> BY_HANDLE = new HashMap<>();
    private static long nextId = 1;
    private static StandInEngine latest;
    private static final StandInEngine DETACHED = new StandInEngine(0);

    private final long id;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<Long, PlatformInterface> interfaces = new LinkedHashMap<>();

    public final List<String> configurations = new ArrayList<>();
    public final List<String> contexts = new ArrayList<>();
    public final List<String> events = new ArrayList<>();
    public final List<Byte> volumes = new ArrayList<>();
    public final List<Boolean> mutes = new ArrayList<>();
    public final List<String> buttons = new ArrayList<>();
    public final List<String> logs = new ArrayList<>();
    public final List<ZenvemexClient.DialogState> dialogStates = new ArrayList<>();
    public final Map<String, List<MediaPlayer.MediaState>> mediaStates = new HashMap<>();
    public final List<String> mediaErrors = new ArrayList<>();
    public final List<AuthProvider.AuthState> authStates = new ArrayList<>();
    public volatile long audioBytes;
    public boolean wakewordEnabled;
    private boolean started;
    private boolean capturing;
    private ZenvemexClient.DialogState dialogState = ZenvemexClient.DialogState.IDLE;

    private StandInEngine(long id) {
        this.id = id;
    }

    /** The engine the app created last (null before any). */
    public static synchronized StandInEngine get() {
        return latest;
    }

    static synchronized long create() {
        long newId = nextId++;
        latest = new StandInEngine(newId);
        ENGINES.put(newId, latest);
        return newId;
    }

    static synchronized StandInEngine engine(long id) {
        return ENGINES.get(id);
    }

    static synchronized StandInEngine byHandle(long handle) {
        StandInEngine engine = BY_HANDLE.get(handle);
        // An interface that is not (or no longer) registered reaches an engine that holds nothing.
        return engine == null ? DETACHED : engine;
    }

    // ---------------------------------------------------------------- engine

    synchronized boolean configure(EngineConfiguration[] list) {
        if (list == null) {
            return false;
        }
        for (EngineConfiguration configuration : list) {
            try {
                String json = new String(configuration.getBytes(), StandardCharsets.UTF_8);
                new JSONObject(json);
                configurations.add(json);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    synchronized boolean register(PlatformInterface platformInterface) {
        if (platformInterface.getNativeObject() != 0) {
            return false;
        }
        attach(platformInterface);
        // A channel's player and speaker talk to the engine through handles of their own.
        if (platformInterface instanceof AudioChannel) {
            AudioChannel channel = (AudioChannel) platformInterface;
            for (PlatformInterface part : new PlatformInterface[]{channel.getMediaPlayer(), channel.getSpeaker()}) {
                if (part != null && part.getNativeObject() == 0) {
                    attach(part);
                }
            }
        }
        return true;
    }

    private void attach(PlatformInterface platformInterface) {
        long handle = id * 1000 + interfaces.size() + 1;
        platformInterface.setNativeObject(handle);
        interfaces.put(handle, platformInterface);
        synchronized (StandInEngine.class) {
            BY_HANDLE.put(handle, this);
        }
    }

    synchronized boolean start() {
        if (configurations.isEmpty()) {
            return false;
        }
        started = true;
        ZenvemexClient client = find(ZenvemexClient.class);
        if (client != null) {
            post(() -> client.connectionStatusChanged(ZenvemexClient.ConnectionStatus.CONNECTED,
                    ZenvemexClient.ConnectionChangedReason.ACL_CLIENT_REQUEST));
        }
        return true;
    }

    synchronized boolean stop() {
        boolean wasStarted = started;
        started = false;
        capturing = false;
        ZenvemexClient client = find(ZenvemexClient.class);
        if (wasStarted && client != null) {
            post(() -> client.connectionStatusChanged(ZenvemexClient.ConnectionStatus.DISCONNECTED,
                    ZenvemexClient.ConnectionChangedReason.ACL_CLIENT_REQUEST));
        }
        return wasStarted;
    }

    synchronized void dispose() {
        stop();
        synchronized (StandInEngine.class) {
            for (Long handle : interfaces.keySet()) {
                BY_HANDLE.remove(handle);
            }
            ENGINES.remove(id);
        }
        interfaces.clear();
    }

    public synchronized boolean isStarted() {
        return started;
    }

    /** The registered platform interface of this type (or a subtype), null when none. */
    public synchronized <T> T find(Class<T> type) {
        for (PlatformInterface platformInterface : interfaces.values()) {
            if (type.isInstance(platformInterface)) {
                return type.cast(platformInterface);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- speech recognizer

    synchronized boolean tapToTalk() {
        if (!started || capturing) {
            return false;
        }
        capturing = true;
        SpeechRecognizer recognizer = find(SpeechRecognizer.class);
        post(() -> {
            if (recognizer != null) {
                recognizer.startAudioInput();
            }
            setDialogState(ZenvemexClient.DialogState.LISTENING);
        });
        return true;
    }

    synchronized boolean stopCapture() {
        if (!capturing) {
            return false;
        }
        capturing = false;
        SpeechRecognizer recognizer = find(SpeechRecognizer.class);
        post(() -> {
            if (recognizer != null) {
                recognizer.stopAudioInput();
            }
            setDialogState(ZenvemexClient.DialogState.THINKING);
            // Nothing was recognised into an answer unless the run delivered one meanwhile.
            post(() -> {
                if (dialogState == ZenvemexClient.DialogState.THINKING) {
                    setDialogState(ZenvemexClient.DialogState.IDLE);
                }
            });
        });
        return true;
    }

    long write(byte[] data, long offset, long size) {
        if (data == null || offset < 0 || size < 0 || offset + size > data.length) {
            return -1;
        }
        audioBytes += size;
        return size;
    }

    // ---------------------------------------------------------------- what the app sends

    synchronized void updateCustomContext(String context) {
        contexts.add(context);
    }

    synchronized void sendCustomEvent(String event) {
        events.add(event);
    }

    synchronized void buttonPressed(String button) {
        buttons.add(button);
        MediaPlayer player = audioPlayer();
        if (player == null) {
            return;
        }
        switch (button) {
            case "PAUSE":
                post(player::pause);
                break;
            case "PLAY":
                post(player::resume);
                break;
            default:
                // No play queue is held here, so there is nothing to skip to.
                engineLog("PlaybackController", "ButtonPressed=" + button + ",error=SUCCESS_NO_CONTENT");
                break;
        }
    }

    synchronized void localVolumeSet(byte volume) {
        volumes.add(volume);
    }

    synchronized void localMuteSet(boolean mute) {
        mutes.add(mute);
    }

    synchronized void log(Logger.Level level, String tag, String message) {
        logs.add(tag + ": " + message);
        Logger logger = find(Logger.class);
        if (logger != null && message != null) {
            long now = System.currentTimeMillis();
            post(() -> logger.logEvent(level, now, tag, message.getBytes(StandardCharsets.UTF_8)));
        }
    }

    synchronized void mediaStateChanged(MediaPlayer player, MediaPlayer.MediaState state) {
        String name = channelName(player);
        List<MediaPlayer.MediaState> list = mediaStates.get(name);
        if (list == null) {
            list = new ArrayList<>();
            mediaStates.put(name, list);
        }
        list.add(state);
        SpeechSynthesizer synthesizer = find(SpeechSynthesizer.class);
        if (synthesizer != null && synthesizer.getMediaPlayer() == player
                && state == MediaPlayer.MediaState.STOPPED && dialogState == ZenvemexClient.DialogState.SPEAKING) {
            post(() -> setDialogState(ZenvemexClient.DialogState.IDLE));
        }
    }

    synchronized void mediaError(MediaPlayer player, MediaPlayer.MediaError error, String message) {
        mediaErrors.add(channelName(player) + ": " + error + " " + message);
    }

    synchronized void authStateChange(AuthProvider.AuthState state) {
        authStates.add(state);
    }

    private String channelName(MediaPlayer player) {
        for (PlatformInterface platformInterface : interfaces.values()) {
            if (platformInterface instanceof AudioChannel && ((AudioChannel) platformInterface).getMediaPlayer() == player) {
                return platformInterface.getClass().getSimpleName();
            }
        }
        return String.valueOf(player);
    }

    // ---------------------------------------------------------------- the cloud's side, for a run

    /** Live recognised text of the current utterance. */
    public void intermediateText(String text) {
        ZenvemexClient client = find(ZenvemexClient.class);
        post(() -> client.OnIntermediaText(text, text));
    }

    /** The end of the utterance, as the cloud's end-point detection would report it. */
    public void endOfSpeech() {
        stopCapture();
    }

    public void renderTemplate(String payload) {
        TemplateRuntime runtime = find(TemplateRuntime.class);
        post(() -> runtime.renderTemplate(payload));
    }

    public void renderPlayerInfo(String payload) {
        TemplateRuntime runtime = find(TemplateRuntime.class);
        post(() -> runtime.renderPlayerInfo(payload));
    }

    public void customDirective(String payload) {
        ZenvemexClient client = find(ZenvemexClient.class);
        post(() -> client.OnCustomDirective(payload));
    }

    /** Plays a media URL on the AudioPlayer channel (music). */
    public void play(String url) {
        MediaPlayer player = audioPlayer();
        post(() -> {
            if (player.prepare(url)) {
                player.play();
            }
        });
    }

    /** Speaks an answer: the synthesised audio's URL on the SpeechSynthesizer channel. */
    public void speak(String url) {
        SpeechSynthesizer synthesizer = find(SpeechSynthesizer.class);
        post(() -> {
            setDialogState(ZenvemexClient.DialogState.SPEAKING);
            MediaPlayer player = synthesizer.getMediaPlayer();
            if (player.prepare(url)) {
                player.play();
            } else {
                setDialogState(ZenvemexClient.DialogState.IDLE);
            }
        });
    }

    /** A log line of the engine itself (its self-healing triggers are in the app's LoggerHandler). */
    public void engineLog(String tag, String message) {
        Logger logger = find(Logger.class);
        long now = System.currentTimeMillis();
        post(() -> logger.logEvent(Logger.Level.INFO, now, tag, message.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized ZenvemexClient.DialogState getDialogState() {
        return dialogState;
    }

    private MediaPlayer audioPlayer() {
        AudioPlayer audioPlayer = find(AudioPlayer.class);
        return audioPlayer == null ? null : audioPlayer.getMediaPlayer();
    }

    private void setDialogState(ZenvemexClient.DialogState state) {
        ZenvemexClient client;
        synchronized (this) {
            dialogState = state;
            dialogStates.add(state);
            client = find(ZenvemexClient.class);
        }
        if (client != null) {
            client.dialogStateChanged(state);
        }
    }

    private void post(Runnable runnable) {
        main.post(runnable);
    }
}
