package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.WebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1: the music tab of MainActivity's tab sheet, with and without a voice box, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MusicTabFragmentTest extends AppRun {

    @After
    public void dropTheBox() {
        SppController.get().disconnect();   // the box goes away: SPP reports state 2 before the next test
        idle();
        HeadsetChecker.get().connectDevice = null;
        CarApp.from(app).setReconnectState(2);   // static: a box authorisation cut short by the test's end leaves 1
        controller.pause().stop().destroy();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            advance(10);
        }
        assertTrue(server.requests().toString(), condition.getAsBoolean());
    }

    /** The user taps the music icon of the tab strip; the tab registers with the engine 5 s later. */
    private void openMusicTab() {
        activity.findViewById(R.id.draggable_tab).findViewWithTag(1).performClick();
        advance(5000);
    }

    private String dsn() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "");
    }

    /**
     * A voice box of the seed's holder type (prefix BK), saved as DeviceActivity saves it, is on as A2DP:
     * HeadsetChecker finds it through the A2DP proxy, the whitelist passes it, SppController opens the
     * serial link over Robolectric's Bluetooth socket and reports state 1 (connected).
     */
    private void connectBox() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice box = adapter.getRemoteDevice("00:11:22:33:44:55");
        shadowOf(box).setName("BK_1234");
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(box, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);
        shadowOf(adapter).setProfileConnectionState(BluetoothProfile.A2DP, BluetoothProfile.STATE_CONNECTED);
        ConnectDevice record = new ConnectDevice();
        record.name = "BK_1234";
        record.prefix = "BK";
        record.pageID = "1";
        record.typeId = "1";
        record.naviType = "drive";
        record.protocolVersion = "1.1";
        new BluetoothHelper(app).insert(record);
        HeadsetChecker.get().init(app);
        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
    }

    @Test
    public void m1_withoutABoxTheTabAsksToConnectOne() {
        openMusicTab();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());
        activity.findViewById(R.id.btn_connect).performClick();
        assertEquals(DeviceActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void m1_aDeviceWithoutMusicShowsTheBindButtonToItsRedirectPage() throws Exception {
        openMusicTab();
        String phoneDsn = dsn().replace("-", "");
        connectBox();    // the tab asks about the device id it holds at that moment: the app's own DSN
        waitFor(() -> activity.findViewById(R.id.layout_request_device).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());

        activity.findViewById(R.id.btn_bond_device).performClick();
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(server.baseUrl() + "/iflyhome/music/bind?device_id=YOUR_CLIENT_ID." + phoneDsn,
                web.getStringExtra("custom_url"));
    }

    @Test
    public void m1_withABoxTheTabShowsTheRecommendedListsAndTheNowPlayingCardWhoseButtonsReachTheEngine() throws Exception {
        openMusicTab();
        connectBox();
        waitFor(() -> "BK1234".equals(dsn()));   // the box's own authorisation stored its DSN
        controller.pause().resume();             // the user comes back to the app
        RecyclerView board = activity.findViewById(R.id.music_board);
        waitFor(() -> board.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_bluetooth).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_request_device).getVisibility());
        board.measure(0, 0);
        board.layout(0, 0, 2000, 400);
        assertEquals("开车必听", ((TextView) board.getChildAt(0).findViewById(R.id.album_title)).getText().toString());

        engine.play(server.baseUrl() + "/music/audio/s001.wav");
        engine.renderPlayerInfo("{\"content\":{\"title\":\"晨光里的公路\",\"titleSubtext1\":\"林间乐队\","
                + "\"art\":{\"sources\":[{\"url\":\"" + server.baseUrl() + "/static/cover.jpg\"}]}}}");
        waitFor(() -> MusicStorage.get().isMusicPlaying());
        assertEquals("晨光里的公路", ((TextView) activity.findViewById(R.id.song)).getText().toString());
        assertEquals("林间乐队", ((TextView) activity.findViewById(R.id.artist)).getText().toString());

        activity.findViewById(R.id.next).performClick();
        activity.findViewById(R.id.previous).performClick();
        activity.findViewById(R.id.play).performClick();
        idle();
        assertTrue(engine.buttons.toString(), engine.buttons.containsAll(java.util.Arrays.asList("NEXT", "PREVIOUS", "PAUSE")));
        assertTrue(!MusicStorage.get().isMusicPlaying());

        activity.findViewById(R.id.play).performClick();
        idle();
        assertEquals("PLAY", engine.buttons.get(engine.buttons.size() - 1));
    }
}
