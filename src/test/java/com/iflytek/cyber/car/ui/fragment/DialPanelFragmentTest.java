/*
 * A Robolectric test of the dial panel shown as a dialog over AppRun's activity. A contacts
 * provider registered under the contacts authority answers the lookups. Typing two digits must
 * suggest the matching contact, tapping the suggestion must place a call intent and close the
 * panel, and the recent-call log read back through RecentCallHelper must list the new call above
 * an older one when bound to PhoneTabAdapter.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.ui.adapter.PhoneTabAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The dial panel (nothing in the tree opens it, so the test shows it over the main screen). */
@RunWith(RobolectricTestRunner.class)
public class DialPanelFragmentTest extends AppRun {

    /** The phone's contacts: one person, 张三, 138 1234 5678. */
    public static class Contacts extends ContentProvider {
        /**
         * Registration succeeds; the provider keeps no state.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        /**
         * Answers two lookups. Phone-number queries match when the typed digits, with the %
         * wildcards removed, appear in the single stored number, and they return that number with
         * contact id "7". Any other path returns the name when the first argument is "7". For
         * example, "%13%" becomes "13", which is found in the number, so one row is returned. Row
         * values follow the caller's projection order, and an unmatched query returns an empty
         * cursor.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().startsWith("/data/phones")) {
                if ("13812345678".contains(args[0].replace("%", ""))) {
                    cursor.addRow(new Object[]{"13812345678", "7"});
                }
            } else if ("7".equals(args[0])) {
                cursor.addRow(new Object[]{"张三"});
            }
            return cursor;
        }

        /**
         * The provider is read-only: insert returns null, delete and update return 0, and nothing
         * changes.
         */
        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void twoDigitsSuggestAContactItsCallIsPlacedAndLoggedAndListedNewestFirst() throws Exception {
        // Registers the provider under ContactsContract.AUTHORITY, so contact URIs from the app
        // resolve to it.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE, Manifest.permission.READ_CONTACTS);
        // An older call a minute in the past, so the new call has to be listed before it.
        RecentCall earlier = new RecentCall();
        earlier.phone = "10086";
        earlier.time = System.currentTimeMillis() - 60_000;
        new RecentCallHelper(app).insert(earlier);

        DialPanelFragment panel = new DialPanelFragment();
        panel.show(activity.getSupportFragmentManager(), "dial");
        idle();
        View pad = panel.getView().findViewById(R.id.dial_panel_view);
        // Dial keys are found by their tags, "1" then "3".
        pad.findViewWithTag("1").performClick();
        pad.findViewWithTag("3").performClick();
        TextView name = panel.getView().findViewById(R.id.suggested_contact_name);
        // Waits both in real time and in looper time, for up to 300 rounds of 20 ms (about 6 s),
        // and stops as soon as a name appears.
        for (int i = 0; i < 300 && name.getText().length() == 0; i++) {
            Thread.sleep(20);
            advance(20);
        }
        assertEquals("张三", name.getText().toString());

        panel.getView().findViewById(R.id.suggested_contact).performClick();
        idle();
        Intent call = shadowOf(app).getNextStartedActivity();
        // Skips any other started activities until the ACTION_CALL intent; if none was started,
        // call ends as null.
        while (call != null && !Intent.ACTION_CALL.equals(call.getAction())) {
            call = shadowOf(app).getNextStartedActivity();
        }
        assertNotNull(call);
        assertEquals("tel:13812345678", call.getDataString());
        // Accepts any of three signs that the panel closed after placing the call.
        assertTrue(panel.isRemoving() || panel.getDialog() == null || !panel.getDialog().isShowing());

        List<RecentCall> calls = new RecentCallHelper(app).query();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        PhoneTabAdapter adapter = new PhoneTabAdapter();
        adapter.setRecentCalls(calls);
        list.setAdapter(adapter);
        // RecyclerView creates rows only during layout. Measuring and laying out a 1000 by 1000
        // box makes the first two rows exist, and the newest call is expected in row 0.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals("张三", ((TextView) list.getChildAt(0).findViewById(R.id.recent_call_first_line)).getText().toString());
        assertEquals("10086", ((TextView) list.getChildAt(1).findViewById(R.id.recent_call_first_line)).getText().toString());
    }
}
