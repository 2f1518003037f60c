/*
 * Runs device-code authorisation through EngineService against the inherited app, engine and
 * recording server. A box record with no token is saved, and EngineService receives
 * ACTION_REFRESH_DEVICE with the box's name. The test then waits until a device token is stored
 * and the engine's latest auth state is REFRESHED. It checks where the token went, which requests
 * were made and that the engine is running again. A second refresh must not request a new device
 * code. A separate test checks that logout clears the token and resets the engine's auth.
 */
package com.iflytek.cyber.car.impl.auth;

import android.content.Context;
import android.content.Intent;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.entity.ConnectDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.function.BooleanSupplier;

import cn.zenvemex.iace.zenvemex.AuthProvider.AuthState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** A connected box without a token is authorised by device code, the engine restarts with it; logout. */
@RunWith(RobolectricTestRunner.class)
public class DeviceAuthorisationTest extends AppRun {
    /**
     * The expected DSN later is this name with the underscore and hyphen dropped: BK_88-21 becomes
     * BK8821.
     */
    private static final String BOX = "BK_88-21";

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Up to 300 rounds of 30 ms real sleep plus 30 ms of looper time, about 9 s. On failure it
        // lists the server requests and auth states.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            advance(30);
        }
        assertTrue(server.requests() + " " + engine.authStates, condition.getAsBoolean());
    }

    /** What the SPP controller sends when the box's serial link is up and the engine is ready. */
    private void boxConnected(String name) {
        // The box name travels as the "content" extra. idle then runs the service's handling on
        // the main looper before the caller checks state.
        app.startService(new Intent(app, EngineService.class)
                .setAction(EngineService.ACTION_REFRESH_DEVICE).putExtra("content", name));
        idle();
    }

    @Test
    public void boxWithoutTokenIsAuthorisedAndTheEngineRestartsWithTheToken() throws Exception {
        ConnectDevice box = new ConnectDevice();
        box.name = BOX;
        box.typeId = "1";
        box.pageID = "1";
        box.protocolVersion = "1.1";
        new BluetoothHelper(app).insert(box);

        boxConnected(BOX);
        // The reconnect state reads 1 right after the refresh and is expected back at 2 once the
        // flow ends.
        assertEquals(1, CarApp.from(app).getReconnectState());
        waitFor(() -> PreferenceManager.getString(app, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN) != null
                && engine.authStates.get(engine.authStates.size() - 1) == AuthState.REFRESHED);

        String token = PreferenceManager.getString(app, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN);
        // The token stored in preferences is also written to the box's record, which is looked up
        // by name.
        assertEquals(token, new BluetoothHelper(app).query(BOX).get(0).deviceToken);
        assertEquals("BK8821", app.getSharedPreferences(app.getString(R.string.preference_file_key), Context.MODE_PRIVATE)
                .getString("PRODUCT_DSN", null));
        List<String> requests = server.requests();
        // containsAll checks that all four requests happened, not their order or their count.
        assertTrue(requests.toString(), requests.containsAll(java.util.Arrays.asList("POST /oauth/ivs/device_code",
                "GET /oauth/device_inner", "POST /oauth/ivs/token", "PUT /v1/devices/capabilities")));
        // the restart (stop, start, re-init) reported the box's capabilities with the new token
        assertTrue(engine.isStarted());
        assertEquals(2, CarApp.from(app).getReconnectState());

        // a box that has its token is not authorised again
        int codes = java.util.Collections.frequency(server.requests(), "POST /oauth/ivs/device_code");
        boxConnected(BOX);
        waitFor(() -> java.util.Collections.frequency(server.requests(), "PUT /v1/devices/capabilities") >= 2);
        assertEquals(codes, java.util.Collections.frequency(server.requests(), "POST /oauth/ivs/device_code"));
    }

    @Test
    public void logoutDropsTheDeviceTokenAndTellsTheEngine() {
        // A token is stored first so its removal by logout can be seen.
        PreferenceManager.putString(app, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN, "device-token");
        app.startService(new Intent(app, EngineService.class).setAction(EngineService.ACTION_LOGOUT));
        idle();
        assertNull(PreferenceManager.getString(app, PreferenceManager.KEY_DEVICE_ACCESS_TOKEN));
        // Logout leaves UNINITIALIZED as the engine's latest auth state and an empty token in
        // AuthProviderHandler.
        assertEquals(AuthState.UNINITIALIZED, engine.authStates.get(engine.authStates.size() - 1));
        assertEquals("", engine.find(AuthProviderHandler.class).getAuthToken());
    }
}
