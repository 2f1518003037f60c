package com.iflytek.cyber.car;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;

import org.junit.After;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A run of the music screens: the app as AppRun starts it, and a voice box that can be connected. */
public abstract class MusicRun extends AppRun {

    @After
    public void dropTheBox() {
        SppController.get().disconnect();   // SPP reports state 2 before the next test
        idle();
        HeadsetChecker.get().connectDevice = null;
        CarApp.from(app).setReconnectState(2);   // static: a box authorisation cut short by the test's end leaves 1
        controller.pause().stop().destroy();
    }

    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            advance(10);
        }
        assertTrue(server.requests() + " " + ShadowToast.getTextOfLatestToast(), condition.getAsBoolean());
    }

    /** The user taps the music icon of MainActivity's tab strip; the tab registers with the engine 5 s later. */
    protected void openMusicTab() {
        activity.findViewById(R.id.draggable_tab).findViewWithTag(1).performClick();
        advance(5000);
    }

    protected String dsn() {
        return app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", "");
    }

    /**
     * A voice box of the seed's holder type (prefix BK), saved as DeviceActivity saves it, is on as A2DP
     * (Robolectric's Bluetooth shadows): HeadsetChecker finds it through the A2DP proxy, the server's
     * whitelist passes it, SppController opens the serial link over Robolectric's Bluetooth socket and
     * reports state 1 (connected). The box's own authorisation then runs in the background.
     */
    protected void connectBox() throws Exception {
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

    /** The row at position of a list laid out on a screen of 1080 x 4000 px. */
    protected static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }
}
