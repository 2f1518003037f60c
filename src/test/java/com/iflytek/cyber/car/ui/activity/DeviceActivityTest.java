/*
 * Runs DeviceActivity, the device list and settings screen, against the app's HTTP server,
 * Robolectric's Bluetooth shadows and BluetoothBox. BluetoothBox plays a remote device that can be
 * found by a scan, connect over A2DP and record the bytes sent to it over SPP. Each test seeds the
 * device database through BluetoothHelper, opens the screen, drives a scan and connect, and waits
 * for SppController to report STATE_CONNECT. It then checks the saved record, the server's
 * requests, the commands the box received and the list text. The settings tests go on to send FM
 * frequencies and audio-route changes and read the preference store, and the disconnect and delete
 * paths end with an empty database.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.BluetoothBox;
import com.iflytek.cyber.car.device.bluetooth.ShadowAsyncBluetoothAdapter;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.widget.EditText;

import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The device management screen against the stand-in server and Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncBluetoothAdapter.class)
public class DeviceActivityTest extends AppRun {

    /**
     * Every test starts with a Bluetooth host in place and location permission granted.
     */
    @Before
    public void bluetooth() {
        BluetoothBox.setUpHost(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    /**
     * Runs up to 300 rounds of 50 ms real sleep and 50 ms of scheduler time, about 15 s. On a
     * timeout the failure message lists every request the server received.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        assertTrue(server.requests().toString(), condition.getAsBoolean());
    }

    /**
     * Kept so that a test can drive the lifecycle itself, as the logo test does when it destroys
     * the screen.
     */
    private ActivityController<DeviceActivity> screens;

    private DeviceActivity open() {
        screens = Robolectric.buildActivity(DeviceActivity.class, new Intent(app, DeviceActivity.class)).setup();
        idle();
        return screens.get();
    }

    /**
     * measure(0, 0) passes an UNSPECIFIED spec on both axes, so the list sizes to its content, and
     * the 1000x1000 layout then creates the child rows. An index with no child gives null.
     */
    private static View row(DeviceActivity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.list_device);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * naviType is always drive; the name, type, page and protocol version vary from test to test.
     */
    private static ConnectDevice record(String name, String typeId, String pageID, String protocolVersion) {
        ConnectDevice device = new ConnectDevice();
        device.name = name;
        device.typeId = typeId;
        device.pageID = pageID;
        device.protocolVersion = protocolVersion;
        device.naviType = "drive";
        return device;
    }

    /** The link the type page offers for a device type, as the WebView would hand it on when tapped. */
    private String typeLink(String url, String typeId) throws Exception {
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        Matcher m = Pattern.compile("href=\"(xiaofei://device[^\"]*typeId=" + typeId + "[^\"]*)\"").matcher(html);
        assertTrue(html, m.find());
        return m.group(1).replace("&amp;", "&");
    }

    @Test
    public void newBoxFromTheTypePageIsScannedConnectedSavedAndItsSppLinkComesUp() throws Exception {
        // A saved device of type 3 makes the screen request its logo, and that request is awaited
        // before the add flow starts.
        new BluetoothHelper(app).insert(record("XIAOFEI_OLD", "3", "2", "3"));
        DeviceActivity screen = open();
        assertEquals("XIAOFEI_OLD", text(row(screen, 0), R.id.text_name));
        waitFor(() -> server.requests().contains("GET /device/getlogo/3"));

        screen.findViewById(R.id.layout_add).performClick();
        idle();
        WebView page = screen.findViewById(R.id.buy_webView);
        String link = typeLink(shadowOf(page).getLastLoadedUrl(), "1");
        // Calling the client's shouldOverrideUrlLoading directly does what tapping the link would
        // do in a real WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        idle();

        BluetoothBox box = new BluetoothBox(app, "BK_A1B2", "00:11:22:33:44:55");
        // This other device is found before the box, yet row 0 must still show BK_A1B2.
        new BluetoothBox(app, "OTHER_PHONE", "00:11:22:33:44:66").found();
        box.found();
        idle();
        View found = row(screen, 0);
        assertEquals("BK_A1B2", text(found, R.id.text_name));
        found.findViewById(R.id.container).performClick();
        idle();
        // While the connect is pending, the row stops taking taps.
        assertFalse(row(screen, 0).findViewById(R.id.container).isClickable());   // while it connects
        // meanwhile a headset that has no name connects
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, BluetoothProfile.STATE_CONNECTED)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, new BluetoothBox(app, null, "00:11:22:33:44:00").device));
        // The nameless device's connection arrives in the middle of the pending connect, which
        // must still go on to finish below.
        idle();
        box.connectA2dp();
        idle();

        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        List<ConnectDevice> saved = new BluetoothHelper(app).query("BK_A1B2");
        assertEquals("1", saved.get(0).typeId);
        assertEquals("1.1", saved.get(0).protocolVersion);
        // The whitelist request uses the name without its underscore, so BK_A1B2 is sent as
        // BKA1B2.
        assertTrue(server.requests().contains("GET /device/whitelist/check/BKA1B2"));
        // received() gives the bytes that arrived since its previous call; tests also call it on
        // its own just to drain earlier bytes.
        assertEquals("AT+FMFREQ=968", new String(box.received(), StandardCharsets.UTF_8));
        idle();
        assertEquals("已连接", text(row(screen, 0), R.id.text_status));
    }

    /** A saved box, tapped in the list while nothing is connected: the scan finds it and it connects. */
    private BluetoothBox reconnect(DeviceActivity screen, String name) throws Exception {
        // Every test uses this one address, so a BluetoothBox built elsewhere with the same name
        // and address reaches the box that is connected.
        BluetoothBox box = new BluetoothBox(app, name, "00:11:22:33:44:77");
        // The tap starts the scan, which box.found() then answers, and only after that is the A2DP
        // connection made.
        row(screen, 0).findViewById(R.id.container).performClick();
        idle();
        box.found();
        idle();
        box.connectA2dp();
        idle();
        return box;
    }

    /** The latest alert shown (a progress dialog may be shown after it). */
    private static android.support.v7.app.AlertDialog latestDialog() {
        // Keeps the last AlertDialog in the order shown and skips other dialog types; if none was
        // shown it returns null.
        android.support.v7.app.AlertDialog alert = null;
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.support.v7.app.AlertDialog) {
                alert = (android.support.v7.app.AlertDialog) dialog;
            }
        }
        return alert;
    }

    private SharedPreferences preferences() {
        // The screen's settings are read through this library's default preferences, the same
        // store in which the tests below find fm_hertz and mode.
        return moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(app);
    }

    @Test
    public void savedBoxReconnectsFromTheListAndIsDeletedWithItsLink() throws Exception {
        new BluetoothHelper(app).insert(record("XIAOFEI_7788", "1", "1", "1.1"));
        DeviceActivity screen = open();
        BluetoothBox box = reconnect(screen, "XIAOFEI_7788");
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        assertEquals("连接成功", ShadowToast.getTextOfLatestToast());
        // The saved XIAOFEI box connects without any whitelist request.
        assertTrue(server.requests().stream().noneMatch(r -> r.contains("/whitelist/")));
        // Drains the bytes sent on connect so that later reads see only new commands.
        box.received();

        // switched off, then on again and tapped: its link comes back
        box.disconnectA2dp();
        // Switching the box off must turn the row's status back to 未连接.
        waitFor(() -> "未连接".equals(text(row(screen, 0), R.id.text_status)));
        reconnect(screen, "XIAOFEI_7788");
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        idle();
        assertEquals("已连接", text(row(screen, 0), R.id.text_status));
        box.received();

        // A long press asks to delete the box, and the positive button confirms it.
        row(screen, 0).findViewById(R.id.container).performLongClick();
        latestDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The box is told to disconnect as part of deleting its record.
        assertEquals("AT+DISCONNECT", new String(box.received(), StandardCharsets.UTF_8));
        assertTrue(new BluetoothHelper(app).query().isEmpty());
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.list_device)).getAdapter().getItemCount());
    }

    @Test
    public void boxNotOnTheWhitelistIsRefusedItsSppLink() throws Exception {
        new BluetoothHelper(app).insert(record("ZZ_0001", "1", "1", "1.1"));
        DeviceActivity screen = open();
        // Android hands BluetoothConnect's receiver the activity, Robolectric its base context:
        // give that the activity's theme so the dialog built on it shows as on a phone
        screen.getBaseContext().setTheme(R.style.AppTheme);
        reconnect(screen, "ZZ_0001");
        waitFor(() -> server.requests().contains("GET /device/whitelist/check/ZZ0001"));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        // Once the refusal dialog is up, the SPP link must stay down.
        assertEquals(SppController.STATE_DISCONNECT, SppController.get().getState());
    }

    private DeviceActivity settingsOfConnectedBox(String protocolVersion) throws Exception {
        new BluetoothHelper(app).insert(record("XIAOFEI_7788", "1", "1", protocolVersion));
        DeviceActivity screen = open();
        reconnect(screen, "XIAOFEI_7788");
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        screen.findViewById(R.id.layout_setting).performClick();
        idle();
        return screen;
    }

    @Test
    public void leavingTheSettingsBeforeTheLogoArrivesIsSafe() throws Exception {
        new BluetoothHelper(app).insert(record("XIAOFEI_7788", "1", "1", "1.1"));
        DeviceActivity screen = open();
        reconnect(screen, "XIAOFEI_7788");
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        // Counts the logo requests made so far, so the wait below can spot the one the settings
        // page starts.
        long logos = server.requests().stream().filter("GET /device/getlogo/1"::equals).count();
        screen.findViewById(R.id.layout_setting).performClick();
        // The screen is destroyed right after the tap, before the logo response can arrive.
        screens.pause().stop().destroy();
        // the logo's answer comes to the page that is gone
        waitFor(() -> server.requests().stream().filter("GET /device/getlogo/1"::equals).count() > logos);
        // Extra scheduler time lets the late response be delivered; the test passes as long as
        // nothing throws.
        advance(500);
    }

    private void saveFm(DeviceActivity screen, String text) {
        ((EditText) screen.findViewById(R.id.text_fm)).setText(text);
        screen.findViewById(R.id.btn_save).performClick();
        idle();
    }

    @Test
    public void settingsSendAndStoreTheFmFrequencyClampedToTheBand() throws Exception {
        // A box with protocol 1.1 is sent text AT commands.
        DeviceActivity screen = settingsOfConnectedBox("1.1");
        BluetoothBox box = new BluetoothBox(app, "XIAOFEI_7788", "00:11:22:33:44:77");
        box.received();
        // 120 is above the band, so 108 is stored and sent in tenths as 1080, with a toast saying
        // the value was too high.
        saveFm(screen, "120");
        assertEquals("AT+FMFREQ=1080", new String(box.received(), StandardCharsets.UTF_8));
        assertEquals(108f, preferences().getFloat("fm_hertz", 0), 0.001f);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("设置值过高"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void fmClampingLowInDeviceModeNoneInPhoneModeAndBinaryFrameForNewBoxes() throws Exception {
        // A box with protocol 2 gets a three-byte binary frame instead of AT text.
        DeviceActivity screen = settingsOfConnectedBox("2");
        BluetoothBox box = new BluetoothBox(app, "XIAOFEI_7788", "00:11:22:33:44:77");
        box.received();
        // 80 is below the band, so device mode raises it before sending.
        saveFm(screen, "80");
        assertArrayEquals(new byte[]{0x69, 0x6b, 0x03}, box.received());   // 875

        // commit() writes synchronously, and in PHONE mode no clamping applies, so 120.5 is both
        // sent and stored unchanged.
        preferences().edit().putString("mode", "PHONE").commit();
        saveFm(screen, "120.5");
        assertArrayEquals(new byte[]{0x69, (byte) 0xb5, 0x04}, box.received());   // 1205
        assertEquals(120.5f, preferences().getFloat("fm_hertz", 0), 0.001f);
    }

    @Test
    public void audioRouteIsStoredAndAppliedAndTheMenuDisconnectsTheBox() throws Exception {
        DeviceActivity screen = settingsOfConnectedBox("1.1");
        BluetoothBox box = new BluetoothBox(app, "XIAOFEI_7788", "00:11:22:33:44:77");
        box.received();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Speakerphone is switched off first so that the assertion below shows the tap is what
        // turned it on.
        audio.setSpeakerphoneOn(false);
        screen.findViewById(R.id.text_phone_volume).performClick();
        // The 500 ms advance lets the posted audio changes run.
        advance(500);
        assertEquals("PHONE", preferences().getString("mode", null));
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_IN_COMMUNICATION, audio.getMode());

        // Disconnecting from the menu also forgets the box: its record and HeadsetChecker's
        // connectDevice are cleared, and the screen returns to the device list title.
        shadowOf(screen).clickMenuItem(R.id.disconnect_action);
        idle();
        assertEquals("AT+DISCONNECT", new String(box.received(), StandardCharsets.UTF_8));
        assertTrue(new BluetoothHelper(app).query().isEmpty());
        assertEquals(null, HeadsetChecker.get().connectDevice);
        assertEquals("设备列表", screen.getSupportActionBar().getTitle().toString());
    }
}
