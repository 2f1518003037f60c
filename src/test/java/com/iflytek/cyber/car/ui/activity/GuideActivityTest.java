/*
 * Drives GuideActivity under Robolectric through its guide steps, with a BackendServer started
 * before each test and stopped after it. walkToTheConnectStep clicks the intro button and answers
 * the permission request as granted. It then fetches the page the WebView loaded over HTTP and
 * feeds that page's first device link back through the WebView client, as a tap on it would. The
 * connect test fakes a bonded, A2DP-connected Bluetooth box before walking, so the device list has
 * a row to tap. The skip test checks that the skip dialog stays on the guide for its negative
 * button and goes to LoginActivity for its positive one.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.device.bluetooth.BluetoothBox;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import standin.server.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A new user walks the guide from the intro to the login screen. */
@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {
    /**
     * The six permissions the guide must hold after its permission step; the connect test checks
     * each one is granted, and the skip test grants them all up front.
     */
    private static final String[] GUIDE_PERMISSIONS = {Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE,
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private Application app;
    private BackendServer server;
    private GuideActivity guide;

    @Before
    public void openGuide() {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        // Runs before the activity is built, so setup() starts from the reset Bluetooth host.
        BluetoothBox.setUpHost(app);   // no box left connected by an earlier test
        guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        // Drains the posts queued during setup() so the first guide page is in place before any
        // click.
        ShadowLooper.idleMainLooper();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Intro, then permissions granted, then the device type page: the user taps the first type. */
    private void walkToTheConnectStep() throws Exception {
        guide.findViewById(R.id.btn_start_guide).performClick();
        ShadowLooper.idleMainLooper();
        guide.findViewById(R.id.btn_request_permission).performClick();
        // Robolectric records the request but answers nothing, so the test grants the permissions
        // on the application and then calls the activity's callback itself.
        ShadowActivity.PermissionsRequest request = shadowOf(guide).getLastRequestedPermission();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // One result per requested permission, in the same order, each set to PERMISSION_GRANTED
        // by Arrays.fill.
        int[] granted = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        guide.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        ShadowLooper.idleMainLooper();

        WebView page = guide.findViewById(R.id.buy_webView);
        String url = shadowOf(page).getLastLoadedUrl();
        // The URL is the assertion message, so a failure shows where the WebView went instead of
        // the server.
        assertTrue(url, url.startsWith(server.baseUrl()));
        // Fetches the same page with OkHttp, since the shadowed WebView renders nothing; the HTML
        // is searched for the link a user would tap.
        String html = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
        Matcher link = Pattern.compile("href=\"(xiaofei://device[^\"]*)\"").matcher(html);
        assertTrue(html, link.find());
        // HTML writes & as &amp; inside attributes, so the link is unescaped first: a=1&amp;b=2
        // becomes a=1&b=2 before shouldOverrideUrlLoading sees it.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link.group(1).replace("&amp;", "&"));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void introPermissionsDeviceTypeAndConnectLeadToLogin() throws Exception {
        // Sets up an enabled adapter with one bonded box that the A2DP proxy reports as connected;
        // its name begins with BK, the prefix the chosen device type is checked for.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice box = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(box).setName("BK_8821");
        shadowOf(adapter).setEnabled(true);
        shadowOf(adapter).setBondedDevices(Collections.singleton(box));
        BluetoothA2dp a2dp = Shadow.newInstanceOf(BluetoothA2dp.class);
        shadowOf(a2dp).addDevice(box, BluetoothProfile.STATE_CONNECTED);
        shadowOf(adapter).setProfileProxy(BluetoothProfile.A2DP, a2dp);

        walkToTheConnectStep();
        // The device type picked through the link carries the prefix BK, which matches the start
        // of the fake box's name.
        assertEquals("BK", guide.device.prefix);
        for (String permission : GUIDE_PERMISSIONS) {
            assertEquals(PackageManager.PERMISSION_GRANTED, app.checkSelfPermission(permission));
        }

        RecyclerView list = guide.findViewById(R.id.list_device);
        // A RecyclerView makes no child views until it is measured and laid out; 0 is the
        // UNSPECIFIED measure spec, and the 1000 by 1000 layout gives the first row a place to be
        // clicked.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.getChildAt(0).findViewById(R.id.container).performClick();
        ShadowLooper.idleMainLooper();

        // After the tap the box is found in BluetoothHelper's store under its name, LoginActivity
        // has been started and the guide is finishing.
        assertEquals("BK_8821", new BluetoothHelper(app).query("BK_8821").get(0).name);
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }

    @Test
    public void skippingTheDeviceAsksFirstThenGoesToLogin() throws Exception {
        guide.findViewById(R.id.btn_start_guide).performClick();
        ShadowLooper.idleMainLooper();
        // Granted before the click, so unlike walkToTheConnectStep no permission callback is
        // answered here by hand.
        shadowOf(app).grantPermissions(GUIDE_PERMISSIONS);
        guide.findViewById(R.id.btn_request_permission).performClick();
        ShadowLooper.idleMainLooper();

        guide.findViewById(R.id.tv_skip).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The negative button must leave the guide open; the second skip opens a fresh dialog,
        // which getLatestDialog picks up again.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(!guide.isFinishing());

        guide.findViewById(R.id.tv_skip).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // getNextStartedActivity gives null when nothing was started, so assertNotNull guards the
        // class-name check.
        Intent next = shadowOf(guide).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
