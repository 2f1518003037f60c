/*
 * Checks the two local stores through Robolectric's in-process Android: BluetoothHelper, which
 * saves voice boxes, and RecentCallHelper, which logs calls. Each test builds records, inserts
 * them through the helper and reads them back with query. The asserts cover row order,
 * deduplication by name, deletion, and the flags each saved box reads back with for its protocol
 * version.
 */
package com.iflytek.cyber.car.database;

import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.database.entity.RecentCall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** bluetooth.db (saved boxes) and recent_calls.db. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStoresTest {

    /**
     * Every record built here has pageID "1", so only the name, type and protocol version differ
     * between boxes.
     */
    private static ConnectDevice box(String name, String typeId, String protocolVersion) {
        ConnectDevice device = new ConnectDevice();
        device.name = name;
        device.typeId = typeId;
        device.pageID = "1";
        device.protocolVersion = protocolVersion;
        return device;
    }

    @Test
    public void aBoxIsSavedOnceByNameTheFirstRecordKeptNewestFirstWithItsProtocolFlags() {
        BluetoothHelper store = new BluetoothHelper(RuntimeEnvironment.getApplication());
        store.insert(box("XIAOFEI_A", "1", "1.1"));
        store.insert(box("XFCC_B", "2", "2"));
        // A second XIAOFEI_A with typeId "3" and version "3". The asserts below expect the store
        // to keep the first record (typeId "1"), so saving is keyed by name.
        store.insert(box("XIAOFEI_A", "3", "3"));

        List<ConnectDevice> saved = store.query();
        // Two rows, not three. XFCC_B comes first because it was saved after the first XIAOFEI_A,
        // and the rejected duplicate does not move XIAOFEI_A back to the top.
        assertEquals(2, saved.size());
        assertEquals("XFCC_B", saved.get(0).name);
        assertEquals("1", saved.get(1).typeId);
        // XFCC_B, saved with version "2", is expected to allow recording and voice wake but no AT
        // commands. XIAOFEI_A, with "1.1", has the AT disconnect flag and no recording.
        assertTrue(saved.get(0).canRecord && saved.get(0).canWakeByVoice && !saved.get(0).hasAtCommand);
        assertTrue(saved.get(1).hasAtDisconnected && !saved.get(1).canRecord);
        // Compared with Boolean.FALSE, so the field must read back as false, not null.
        assertEquals(Boolean.FALSE, saved.get(1).isConnected);

        // delete takes the box's name, and only that box's row goes.
        store.delete("XIAOFEI_A");
        assertEquals(1, store.query().size());
    }

    @Test
    public void recentCallsAreListedNewestLoggedFirstEvenWithAnOlderTime() {
        RecentCallHelper calls = new RecentCallHelper(RuntimeEnvironment.getApplication());
        String[] phones = {"10086", "13812345678", "10010"};
        // The times are out of insertion order on purpose: the last call logged has time 2000,
        // below the first call's 3000.
        long[] times = {3000, 1000, 2000};
        for (int i = 0; i < phones.length; i++) {
            RecentCall call = new RecentCall();
            call.phone = phones[i];
            call.time = times[i];
            calls.insert(call);
        }
        List<RecentCall> listed = calls.query();
        // The expected order follows insertion, newest first, and ignores the time field. So 10086
        // comes last even though it has the largest time.
        assertEquals("10010", listed.get(0).phone);
        assertEquals(2000, listed.get(0).time);
        assertEquals("13812345678", listed.get(1).phone);
        assertEquals("10086", listed.get(2).phone);
    }
}
