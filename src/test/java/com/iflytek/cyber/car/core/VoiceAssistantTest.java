/*
 * Runs the voice assistant end to end from the MainActivity that AppRun starts. Each test drives
 * the UI or IvwHandler, or injects engine callbacks such as live text, directives, templates and
 * logs through engine. It then runs the main looper with idle or advance, and checks what the
 * engine recorded, the backend's request log, the activities started or the views on screen.
 * Handlers post their work to the main looper, so each injection has to be followed by idle,
 * advance or waitFor before its effects can be asserted.
 */
package com.iflytek.cyber.car.core;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.impl.alerts.AlertsHandler;
import com.iflytek.cyber.car.impl.audio.AudioPlayerHandler;
import com.iflytek.cyber.car.impl.auth.AuthProviderHandler;
import com.iflytek.cyber.car.impl.client.IflyosClientHandler;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.media.PlaybackControllerHandler;
import com.iflytek.cyber.car.impl.recognizer.KeyWord;
import com.iflytek.cyber.car.impl.recognizer.SpeechRecognizerHandler;
import com.iflytek.cyber.car.impl.synthesizer.SpeechSynthesizerHandler;
import com.iflytek.cyber.car.impl.template.TemplateRuntimeHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.activity.RealNavigationActivity;
import com.iflytek.cyber.car.ui.view.bubble.BubblePublisher;
import com.iflytek.cyber.car.ui.view.bubble.adapter.ActionListBubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.adapter.WeatherBubbleAdapter;
import com.iflytek.cyber.iot.show.core.ivw.IvwHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

import cn.zenvemex.iace.zenvemex.AuthProvider;
import cn.zenvemex.iace.zenvemex.MediaPlayer;
import cn.zenvemex.iace.zenvemex.ZenvemexClient.DialogState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The voice assistant, run from MainActivity with the stand-in engine and backend. */
@RunWith(RobolectricTestRunner.class)
public class VoiceAssistantTest extends AppRun {

    /**
     * Polls up to 300 times, each time sleeping 50 ms of real time so network and player threads
     * make progress and advancing the main looper 50 ms, which gives at most about 15 s.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        // The condition is checked once more after the loop; on timeout the message holds the
        // engine's media states, media errors and the server's requests for diagnosis.
        assertTrue(engine.mediaStates + " " + engine.mediaErrors + " " + server.requests(), condition.getAsBoolean());
    }

    /** The bubble holding the view opens inside the screen, across more than half of it. */
    private void assertBubbleAcrossTheScreen(int id) {
        // The view's parent is taken as the bubble container that gets measured.
        View bubble = (View) activity.findViewById(id).getParent();
        int[] at = new int[2];
        bubble.getLocationOnScreen(at);
        int screen = activity.getWindow().getDecorView().getWidth();
        // Example: on a 1080 px wide decor view, a bubble at x=100 and 800 px wide passes because
        // 900 ≤ 1080 and 800 > 540, while one 500 px wide fails the half-width rule.
        assertTrue(at[0] + "+" + bubble.getWidth() + " of " + screen,
                at[0] >= 0 && at[0] + bubble.getWidth() <= screen && bubble.getWidth() > screen / 2);
    }

    private String spokenUrl(String text) throws Exception {
        // Asks the backend's TTS API to synthesise the text and returns the audio URL in its
        // reply, giving the music test a URL the server itself serves.
        return com.iflytek.cyber.car.CarApp.from(app).createTtsApi().tts(ttsRequest(text)).execute().body().url;
    }

    private static com.iflytek.cyber.car.model.tts.TtsRequest ttsRequest(String text) {
        com.iflytek.cyber.car.model.tts.TtsRequest request = new com.iflytek.cyber.car.model.tts.TtsRequest();
        request.text = text;
        return request;
    }

    @Test
    public void engineRunsWithEveryPlatformInterfaceAndReportsTheConnection() {
        assertTrue(engine.isStarted());
        // Each listed handler class must have been registered with the engine; the failing class's
        // simple name becomes the assertion message.
        for (Class<?> type : Arrays.asList(LoggerHandler.class, IflyosClientHandler.class, PlaybackControllerHandler.class,
                SpeechRecognizerHandler.class, AudioPlayerHandler.class, SpeechSynthesizerHandler.class,
                AlertsHandler.class, AuthProviderHandler.class, TemplateRuntimeHandler.class)) {
            assertNotNull(type.getSimpleName(), engine.find(type));
        }
        // CarApp's connection state must already read "CONNECTED" once AppRun's startup has idled.
        assertEquals("CONNECTED", CarApp.from(app).getState());
    }

    @Test
    public void tapToTalkWalksTheDialogAndShowsTheLiveText() {
        activity.findViewById(R.id.fab_voice).performClick();
        // The tap's work is posted, so 300 ms of looper time lets the dialog reach LISTENING
        // before it is checked.
        advance(300);
        assertEquals(DialogState.LISTENING, engine.getDialogState());
        // While listening, the microphone icon is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.iv_voice_icon).getVisibility());

        engine.intermediateText("导航去公司");
        idle();
        assertEquals("导航去公司", ((TextView) activity.findViewById(R.id.speech_text)).getText().toString());
        assertBubbleAcrossTheScreen(R.id.speech_text);

        engine.endOfSpeech();
        idle();
        // The whole recorded sequence must match exactly, so any extra or repeated dialog state
        // between the tap and the end of speech fails the test.
        assertEquals(Arrays.asList(DialogState.LISTENING, DialogState.THINKING, DialogState.IDLE), engine.dialogStates);
    }

    @Test
    public void microphoneAudioIsStreamedToTheEngineAndTheWakeEngine() throws Exception {
        // The byte count is a running total, so the test measures growth past this baseline rather
        // than an absolute value.
        long before = engine.audioBytes;
        // Both sinks must have received more than 640 bytes: the engine past the baseline, and the
        // latest wake engine in total.
        waitFor(() -> engine.audioBytes > before + 640 && IvwHandler.latest().getBytesWritten() > 640);
    }

    @Test
    public void wakeWordStartsTalkingAndOfflineKeywordPausesMusic() {
        // The app gets 1 s of main-looper time before the first wake-up event.
        advance(1000);
        IvwHandler.latest().wakeUp(KeyWord.WAKE_UP_1);
        advance(300);
        assertEquals(DialogState.LISTENING, engine.getDialogState());
        engine.endOfSpeech();
        // The first dialog is ended and given 1 s so the offline keyword arrives outside a
        // listening session.
        advance(1000);

        IvwHandler.latest().wakeUp(KeyWord.PAUSE_MUSIC);
        idle();
        assertTrue(engine.buttons.contains("PAUSE"));
    }

    @Test
    public void musicPlaysTheUrlAndTheControlsAndNowPlayingFollow() throws Exception {
        String url = spokenUrl("音乐");
        engine.play(url);
        // Playback starts on other threads, so the test waits until the AudioPlayerHandler channel
        // has reported PLAYING.
        waitFor(() -> engine.mediaStates.containsKey("AudioPlayerHandler")
                && engine.mediaStates.get("AudioPlayerHandler").contains(MediaPlayer.MediaState.PLAYING));
        // The audio must have been fetched from the backend; stripping server.baseUrl() leaves the
        // request path that the server logs after "GET ".
        assertTrue(server.requests().contains("GET " + url.substring(server.baseUrl().length())));

        // EngineAction.nextSong must reach the engine as a NEXT button press.
        EngineAction.nextSong(app);
        idle();
        assertTrue(engine.buttons.contains("NEXT"));

        // The JSON is parsed into the content model; its title becomes the current content held by
        // MusicStorage.
        engine.renderPlayerInfo("{\"content\":{\"title\":\"晴天\",\"titleSubtext1\":\"周杰伦\"}}");
        idle();
        assertEquals("晴天", MusicStorage.get().getCurrentContent().getTitle());
    }

    @Test
    public void weatherTemplateShowsTheWeatherBubble() {
        engine.renderTemplate("{\"type\":\"WeatherTemplate\",\"city\":\"合肥\",\"weather\":\"晴\",\"temp\":\"20°\","
                + "\"tempRange\":\"12°~22°\",\"date\":\"今天\"}");
        idle();
        // The template type chooses the bubble adapter; the city field fills weather_position.
        assertTrue(BubblePublisher.latestAdapter instanceof WeatherBubbleAdapter);
        assertEquals("合肥", ((TextView) activity.findViewById(R.id.weather_position)).getText().toString());
        assertBubbleAcrossTheScreen(R.id.weather_icon);
    }

    @Test
    public void choosingAnActionListRowPostsItsPayloadAndEndsTheSession() {
        // countDown is 0 and there are two rows, with eventPayload index 0 and 1.
        engine.customDirective("{\"type\":{\"namespace\":\"Template\",\"name\":\"ActionList\"},\"mainTitle\":\"选择目的地\","
                + "\"countDown\":0,\"items\":[{\"title\":\"合肥南站\",\"eventName\":\"Select\",\"eventPayload\":{\"index\":0}},"
                + "{\"title\":\"合肥站\",\"eventName\":\"Select\",\"eventPayload\":{\"index\":1}}]}");
        idle();
        assertTrue(BubblePublisher.latestAdapter instanceof ActionListBubbleAdapter);
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.option_list);
        // No layout pass has run on the list yet, so it has no child rows until it is measured (0
        // means UNSPECIFIED) and laid out at 1000x1000.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        // Tapping the second row must post that row's payload, {"index":1}, as an event and then
        // end the session.
        list.getChildAt(1).findViewById(R.id.item_content).performClick();
        advance(500);
        String events = String.join("\n", engine.events);
        assertTrue(events, events.contains("{\"index\":1}"));
        assertTrue(events, events.contains("EndSession"));
    }

    @Test
    public void navigationDirectiveStartsNavigation() {
        engine.customDirective("{\"type\":{\"namespace\":\"Navigation\",\"name\":\"StartNavigation\"},\"token\":\"t1\","
                + "\"positions\":[{\"lat\":31.78,\"lng\":117.30,\"name\":\"合肥南站\"}]}");
        idle();
        // Other activities may have been started first, so started intents are skipped until
        // RealNavigationActivity is found; null means it never started.
        Intent started = shadowOf(app).getNextStartedActivity();
        while (started != null && !RealNavigationActivity.class.getName().equals(started.getComponent().getClassName())) {
            started = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(started);
        // The directive's token t1 must come back in an event sent to the engine.
        assertTrue(String.join("\n", engine.events).contains("t1"));
    }

    @Test
    public void phoneDirectiveDialsLogsAndReports() {
        // CALL_PHONE is granted before the directive so the dial path can start an ACTION_CALL
        // intent.
        shadowOf(app).grantPermissions(android.Manifest.permission.CALL_PHONE);
        engine.customDirective("{\"type\":{\"namespace\":\"Phone\",\"name\":\"Dial\"},\"number\":\"10086\",\"name\":\"客服\",\"token\":\"p1\"}");
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(call);
        assertEquals("tel:10086", call.getDataString());
        // The dialled number must also be stored as the newest entry of the recent-call table.
        assertEquals("10086", new RecentCallHelper(app).query().get(0).phone);
        assertTrue(String.join("\n", engine.events).contains("p1"));
    }

    @Test
    public void systemAndMapDirectivesActOnVolumeAndZoom() {
        // The volume arrives as the string "40" and must reach the engine as the byte 40; the zoom
        // directive sets MapController's static zoom level.
        engine.customDirective("{\"type\":{\"namespace\":\"System\",\"name\":\"SetVolume\"},\"value\":\"40\"}");
        engine.customDirective("{\"type\":{\"namespace\":\"Map\",\"name\":\"ChangeZoomLevel\"},\"zoomLevel\":15}");
        idle();
        assertEquals(Byte.valueOf((byte) 40), engine.volumes.get(engine.volumes.size() - 1));
        assertEquals(15f, com.iflytek.cyber.car.ui.view.navigation.MapController.getZoomLevel(), 0.01f);
    }

    @Test
    public void volumeAndMuteReachTheEngine() {
        EngineAction.setVolume(app, (byte) 30);
        EngineAction.setMute(app, true);
        idle();
        // The assertions expect the engine to have recorded volume 30 twice as the last two
        // entries and exactly two mute reports, both true.
        assertEquals(Arrays.asList((byte) 30, (byte) 30), engine.volumes.subList(engine.volumes.size() - 2, engine.volumes.size()));
        assertEquals(Arrays.asList(true, true), engine.mutes);
    }

    @Test
    public void navigationTextIsSynthesisedAndPlayed() throws Exception {
        EngineAction.sendNaviTts(app, "前方路口右转");
        // Synthesis comes first (POST /tts) and playback then fetches the audio, so waiting for
        // the GET under /tts/audio/ covers both steps.
        waitFor(() -> server.requests().stream().anyMatch(r -> r.startsWith("GET /tts/audio/")));
        assertTrue(server.requests().contains("POST /tts"));
    }

    @Test
    public void engineLogTriggersSelfHealingAndErrorsAreShown() {
        // An HTTP2Transport log line reporting streamProgressTimedOut must make the app refresh
        // its auth, leaving REFRESHED as the last auth state.
        engine.engineLog("HTTP2Transport", "HTTP2Transport:streamProgressTimedOut");
        idle();
        assertEquals(AuthProvider.AuthState.REFRESHED, engine.authStates.get(engine.authStates.size() - 1));

        // showError reads the message field of the JSON error body and shows it as a toast.
        com.iflytek.cyber.car.net.MessageHandler.showError(activity, "{\"code\":\"400\",\"message\":\"验证码错误\"}");
        assertEquals("验证码错误", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }
}
