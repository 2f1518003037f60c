package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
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
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** D1 and D2: the device management screen against the stand-in server and Robolectric's Bluetooth. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAsyncBluetoothAdapter.class)
public class DeviceActivityTest extends AppRun {

    @Before
    public void bluetooth() {
        BluetoothBox.setUpHost(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        assertTrue(server.requests().toString(), condition.getAsBoolean());
    }

    private DeviceActivity open() {
        DeviceActivity screen = Robolectric.buildActivity(DeviceActivity.class, new Intent(app, DeviceActivity.class)).setup().get();
        idle();
        return screen;
    }

    private static View row(DeviceActivity screen, int index) {
        RecyclerView list = screen.findViewById(R.id.list_device);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        return list.getChildAt(index);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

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
    public void d1_newBoxFromTheTypePageIsScannedConnectedSavedAndItsSppLinkComesUp() throws Exception {
        new BluetoothHelper(app).insert(record("XIAOFEI_OLD", "3", "2", "3"));
        DeviceActivity screen = open();
        assertEquals("XIAOFEI_OLD", text(row(screen, 0), R.id.text_name));
        waitFor(() -> server.requests().contains("GET /device/getlogo/3"));

        screen.findViewById(R.id.layout_add).performClick();
        idle();
        WebView page = screen.findViewById(R.id.buy_webView);
        String link = typeLink(shadowOf(page).getLastLoadedUrl(), "1");
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, link);
        idle();

        BluetoothBox box = new BluetoothBox(app, "BK_A1B2", "00:11:22:33:44:55");
        new BluetoothBox(app, "OTHER_PHONE", "00:11:22:33:44:66").found();
        box.found();
        idle();
        View found = row(screen, 0);
        assertEquals("BK_A1B2", text(found, R.id.text_name));
        found.findViewById(R.id.container).performClick();
        idle();
        box.connectA2dp();
        idle();

        waitFor(() -> SppController.get().getState() == SppController.STATE_CONNECT);
        List<ConnectDevice> saved = new BluetoothHelper(app).query("BK_A1B2");
        assertEquals("1", saved.get(0).typeId);
        assertEquals("1.1", saved.get(0).protocolVersion);
        assertTrue(server.requests().contains("GET /device/whitelist/check/BKA1B2"));
        assertEquals("AT+FMFREQ=968", new String(box.received(), StandardCharsets.UTF_8));
        idle();
        assertEquals("已连接", text(row(screen, 0), R.id.text_status));
    }
}
