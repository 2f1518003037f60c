/*
 * Drives AddDeviceActivity through its whole pairing path in one Robolectric test. The Bluetooth
 * host is set up with BluetoothBox, location permission is granted and GPS is enabled, and then
 * the test presses the start and reconnect buttons and accepts the dialog that opens Bluetooth
 * settings. An A2DP connection is then simulated and the activity is resumed. Finally the test
 * polls SppController until the link is up and checks three things: the status text, the intent
 * back to DeviceActivity, and the database record written for a box the app had not seen before.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.TextView;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.BluetoothBox;
import com.iflytek.cyber.car.device.bluetooth.ShadowAsyncBluetoothAdapter;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older add-device flow, from the screen a voice bubble opens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncBluetoothAdapter.class)
public class AddDeviceActivityTest extends AppRun {

    /**
     * Drains the application's queue of started activities and returns the first intent that
     * matches either the action or the component class; either argument may be null to skip that
     * check. Intents popped before the match are thrown away, so a later call only sees activities
     * started afterwards, and null comes back once the queue is empty.
     */
    private Intent nextStarted(String action, Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // Because && binds tighter than ||, the action match and the class match are two
            // separate alternatives.
            if (action != null && action.equals(intent.getAction())
                    || type != null && intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void waitPageThenConnectPagePairsTheBoxInSettingsAndReturnsToDeviceManagement() throws Exception {
        BluetoothBox.setUpHost(app);
        // Both the permission and the GPS provider are set before setup() so that the activity's
        // start-up already sees them.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ActivityController<AddDeviceActivity> controller = Robolectric.buildActivity(AddDeviceActivity.class,
                new Intent(app, AddDeviceActivity.class)).setup();
        AddDeviceActivity screen = controller.get();
        idle();
        screen.findViewById(R.id.btn_start_connect).performClick();
        idle();
        // turning the phone keeps the connect page
        screen = controller.recreate().get();
        idle();
        screen.findViewById(R.id.btn_reconnect).performClick();
        idle();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(nextStarted(Settings.ACTION_BLUETOOTH_SETTINGS, null));

        // paired and connected in the system settings, then back
        new BluetoothBox(app, "XIAOFEI_N3W1", "00:11:22:33:44:99").connectA2dp();
        // Pausing and resuming mimics coming back from system settings after the box was connected
        // there.
        controller.pause().resume();
        idle();
        // Each round sleeps 50 ms of real time and advances 50 ms of scheduler time, for at most
        // 300 rounds or about 15 s. The real sleep lets background threads progress, while
        // advance() runs the posted main-thread work.
        for (int i = 0; i < 300 && SppController.get().getState() != SppController.STATE_CONNECT; i++) {
            Thread.sleep(50);
            advance(50);
        }
        idle();
        assertEquals("连接成功", ((TextView) screen.findViewById(R.id.tv_connect_status)).getText().toString());
        Intent back = nextStarted(null, DeviceActivity.class);
        assertNotNull(back);
        // CLEAR_TOP means the return goes to an existing DeviceActivity instead of stacking a new
        // one on top.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        // the never-seen box is recorded as the old holder
        ConnectDevice record = new BluetoothHelper(app).query("XIAOFEI_N3W1").get(0);
        assertEquals("1", record.protocolVersion);
        assertEquals("XIAOFEI", record.prefix);
    }
}
