/*
 * Drives the app end to end through a simulated voice box, using the inherited app, activity,
 * engine, recording server, advance and idle. BluetoothBox supplies the box's Bluetooth side, and
 * ShadowAsyncBluetoothAdapter delivers profile proxies later on the main looper. Each test first
 * saves a box record and brings its A2DP link up. HeadsetChecker then opens the SPP link, and the
 * test waits for the engine to re-authorise and run again. Only after that does it write SPP bytes
 * and check both the dialog states and the bytes the app writes back.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

import android.app.ActivityManager;
import android.content.Context;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.BluetoothBox;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.ShadowAsyncBluetoothAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import cn.zenvemex.iace.zenvemex.ZenvemexClient.DialogState;
import io.github.jaredmdobson.concentus.OpusApplication;
import io.github.jaredmdobson.concentus.OpusEncoder;
import standin.engine.StandInEngine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a connected box sends over SPP reaches the voice dialog, and the app answers it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncBluetoothAdapter.class)
public class SppControllerTest extends AppRun {

    @Before
    public void appInTheForeground() {
        // Clears the Bluetooth singletons and reconnect state an earlier test left, and enables
        // the adapter with an A2DP proxy, before any box exists.
        BluetoothBox.setUpHost(app);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getApplicationInfo().processName, android.os.Process.myPid(), null);
        // Reports the app's own process at foreground importance through ActivityManager; the
        // wake-ups are tested in that state.
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(process));
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times. Each round sleeps 50 ms of real time for background threads and
        // advances the looper clock by 50 ms, so it gives up after about 15 s of each.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        // On failure the message shows the engine's dialog states and the server's requests.
        assertTrue(engine.dialogStates + " " + server.requests(), condition.getAsBoolean());
    }

    /** A saved box whose A2DP link is up gets its SPP link from HeadsetChecker, as the device pages start it. */
    private BluetoothBox connected(String name, String protocolVersion, String pageID) throws Exception {
        ConnectDevice record = new ConnectDevice();
        record.name = name;
        record.typeId = "1";
        record.pageID = pageID;
        record.protocolVersion = protocolVersion;
        // Saved with typeId "1" and the given version and page id before the link comes up, so the
        // box is a saved device when HeadsetChecker looks at it.
        new BluetoothHelper(app).insert(record);
        // Every box in this class uses the same address; only the name, version and page id vary.
        BluetoothBox box = new BluetoothBox(app, name, "00:11:22:33:44:88");
        box.connectA2dp();
        // HeadsetChecker starts only after A2DP is up. The first wait blocks until SppController
        // reports STATE_CONNECT.
        HeadsetChecker.get().init(activity);
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        // the engine re-authorises for the box, then runs on
        waitFor(() -> server.requests().contains("PUT /v1/devices/capabilities")
                && CarApp.from(app).getReconnectState() == 2 && StandInEngine.get().isStarted());
        // Gives the restart another second of looper time. The engine is then fetched again from
        // StandInEngine.get() and its dialog states cleared. Bytes the app already wrote on the
        // SPP link are drained, so each test's asserts start from empty.
        advance(1000);
        engine = StandInEngine.get();
        engine.dialogStates.clear();
        box.received();
        return box;
    }

    @Test
    public void wakeupLineFromTheBoxStartsOneVoiceDialogPerTwoSeconds() throws Exception {
        // MainActivity loads the signed-in user's details, which the wake-up waits for
        waitFor(() -> moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(app).contains("userInfo"));
        assertTrue(server.requests().contains("GET /user/info"));
        BluetoothBox box = connected("XIAOFEI_0001", "1.1", "1");
        // Text protocol box (version 1.1): a wake command is a line ending in CR LF.
        box.send("AT+WAKEUP\r\n".getBytes(StandardCharsets.UTF_8));
        waitFor(() -> engine.getDialogState() == DialogState.LISTENING);

        // The second wake line arrives about one second after the first, inside two seconds. So
        // the dialog stays LISTENING and the state list keeps a single entry.
        advance(1000);
        box.send("AT+WAKEUP\r\n".getBytes(StandardCharsets.UTF_8));
        // The real sleep lets the SPP reader thread take the bytes; advance then runs what it
        // posted to the looper.
        Thread.sleep(200);
        advance(500);
        assertEquals(DialogState.LISTENING, engine.getDialogState());
        assertEquals(Collections.singletonList(DialogState.LISTENING), engine.dialogStates);

        // past the two seconds, a line that is not AT+WAKEUP starts nothing
        advance(2500);
        box.send("AT+VOLUME\r\n".getBytes(StandardCharsets.UTF_8));
        Thread.sleep(200);
        advance(500);
        assertEquals(Collections.singletonList(DialogState.LISTENING), engine.dialogStates);
    }

    @Test
    public void binaryWakeStartsRecordingOnTheBoxItsOpusAudioReachesTheRecognizerAndThinkingStopsIt() throws Exception {
        // Version "3" with page "2" makes this box use the binary frames, where the single byte
        // 0x65 is a wake.
        BluetoothBox box = connected("XFEJ_0001", "3", "2");
        box.send(new byte[]{0x65});
        waitFor(() -> engine.getDialogState() == DialogState.LISTENING);
        // On wake the app asks the box to record, with the same frame startRecordRequest(1)
        // builds.
        assertArrayEquals(new byte[]{0x68, 0x01, 0x01, 0x00, 0x00, 0x01}, box.received());
        advance(500);   // the wake tone has played

        // Two Opus packets should decode to 2 × 640 bytes, because each 20 ms packet is 320
        // samples of 16-bit PCM.
        long before = engine.audioBytes;
        box.send(recordData(2));
        waitFor(() -> engine.audioBytes == before + 2 * 640);

        // Ending speech takes the dialog to THINKING, and the app is expected to answer with the
        // stopRecordRequest(2) frame.
        engine.endOfSpeech();
        waitFor(() -> engine.dialogStates.contains(DialogState.THINKING));
        // Runs the remaining looper work so the stop frame has been written before it is read.
        idle();
        assertArrayEquals(engine.dialogStates.toString(), new byte[]{0x66, 0x01, 0x02, 0x00, 0x00}, box.received());
    }

    /** A RECORD_DATA frame: packets of a 5-byte header and 40 bytes of 16 kHz Opus (20 ms at 16 kbit/s). */
    private static byte[] recordData(int packets) throws Exception {
        // 16 kHz mono VOIP at a fixed 16 kbit/s with VBR off. 16000 bit/s × 0.02 s = 320 bits, so
        // each 320-sample frame encodes to exactly 40 bytes, which the assert checks.
        OpusEncoder encoder = new OpusEncoder(16000, 1, OpusApplication.OPUS_APPLICATION_VOIP);
        encoder.setBitrate(16000);
        encoder.setUseVBR(false);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        short[] pcm = new short[320];
        for (int p = 0; p < packets; p++) {
            for (int i = 0; i < pcm.length; i++) {
                // A 440 Hz sine at amplitude 8000. Its phase carries on across packets because the
                // sample index is p × 320 + i.
                pcm[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * (p * 320 + i) / 16000.0));
            }
            byte[] opus = new byte[40];
            assertEquals(40, encoder.encode(pcm, 0, 320, opus, 0, 40));
            // The packet header is 0xFF, the packet's index, two zero bytes, then the payload
            // length of 40.
            frame.write(new byte[]{(byte) 0xFF, (byte) p, 0x00, 0x00, 40});
            frame.write(opus);
        }
        return frame.toByteArray();
    }
}
