/*
 * Exercises the navigation tab's address rows and the AddressSetActivity picker against the HTTP
 * server that NaviRun provides, whose requests() lists what it received. The setup finds the tab,
 * and then each test either opens the picker from a tap, searches, picks the first result and
 * saves, or saves an address directly through AddressApi and reloads the tab. The picker is built
 * as its own activity, so its result code is handed to the tab's activity by hand with
 * receiveResult. The server's request log confirms the PUT and DELETE calls.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.model.address.Address;
import com.iflytek.cyber.car.net.api.AddressApi;
import com.iflytek.cyber.car.ui.fragment.NavigationTabFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home, company and saved addresses from the navigation tab, saved on the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddressSetActivityTest extends NaviRun {
    /**
     * Set in logInAndFindTheTab; if no NavigationTabFragment is attached it stays null and the
     * tests fail on their first use of it.
     */
    private NavigationTabFragment tab;

    @Before
    public void logInAndFindTheTab() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // If several NavigationTabFragment instances were attached, the last one in the list would
        // be kept.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NavigationTabFragment) {
                tab = (NavigationTabFragment) f;
            }
        }
    }

    /**
     * Gives the list an exact 1000x3000 size and runs a layout pass so its rows exist as child
     * views; without this pass getChildAt finds no rows to click.
     */
    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /** Runs the picker the tab started until it finishes; hands its result back to the tab. */
    private AddressSetActivity open(Intent request) {
        // The tab's own request intent is reused so the picker gets the same extras, such as
        // category, and advance(1000) runs the picker's posted start-up work.
        ActivityController<AddressSetActivity> picker = Robolectric.buildActivity(AddressSetActivity.class, request).setup();
        advance(1000);
        return picker.get();
    }

    private void finishInto(AddressSetActivity picker, Intent request) throws Exception {
        // The picker must be finishing before its result code is read, and the server's request
        // log becomes the failure message so a failed save shows what reached the server.
        assertTrue(server.requests().toString(), waitFor(picker::isFinishing));
        // Only the result code is forwarded; the data intent is null.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), null);
        idle();
    }

    @Test
    public void settingHomeBySearchSavesItAndHomeThenPlansTheRouteThere() throws Exception {
        assertEquals(View.GONE, tab.getView().findViewById(R.id.search_container).getVisibility());   // no dead search box
        tab.getView().findViewById(R.id.home_address_content).performClick();
        Intent request = nextStarted(AddressSetActivity.class);
        assertEquals("home", request.getStringExtra("category"));
        AddressSetActivity picker = open(request);

        ((EditText) picker.findViewById(R.id.et_keyword)).setText("万达");
        advance(500);
        // Taps the first search result row, after the 500 ms advance has let the keyword search
        // complete.
        laidOut(picker.findViewById(R.id.search_result)).getChildAt(0).performClick();
        advance(500);
        TextView save = picker.findViewById(R.id.set_address);
        assertEquals("设置家的地址", save.getText().toString());
        save.performClick();
        finishInto(picker, request);

        // The home row is expected to show the address line of the saved result, so the wait polls
        // until the tab has reloaded.
        assertTrue(waitFor(() -> "蜀山区潜山路与东流路交口".equals(
                ((TextView) tab.getView().findViewById(R.id.home_address)).getText().toString())));
        tab.getView().findViewById(R.id.home_address_content).performClick();
        idle();
        // Once home is set, tapping the row starts route planning instead of the picker. The
        // endPoi extra carries the title 家 and the saved latitude, compared to within 1e-6.
        PoiItem end = nextStarted(ChangeRouteActivity.class).getParcelableExtra("endPoi");
        assertEquals("家", end.getTitle());
        assertEquals(31.8199, end.getLatLonPoint().getLatitude(), 1e-6);
    }

    /**
     * Opens the row's overflow popup and taps the given row of the RecyclerView inside its
     * FrameLayout content; in these tests row 0 edits and row 2 deletes.
     */
    private void chooseFromMenu(View more, int row) {
        more.performClick();
        idle();
        android.widget.FrameLayout content = (android.widget.FrameLayout) shadowOf(app).getLatestPopupWindow().getContentView();
        laidOut((RecyclerView) content.getChildAt(0)).getChildAt(row).performClick();
    }

    private String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Home saved on the server and shown in the tab. */
    private View homeSaved() throws Exception {
        // execute() runs synchronously, so the server already holds the address when
        // findAddressData makes the tab reload.
        assertTrue(CarApp.from(app).createApi(AddressApi.class).saveAddress(new Address("家", 31.8199, 117.228,
                "蜀山区潜山路与东流路交口", "安徽省", "合肥市", "天鹅湖万达广场")).execute().isSuccessful());
        tab.findAddressData();
        View view = tab.getView();
        assertTrue(waitFor(() -> text(view, R.id.home_address).equals("蜀山区潜山路与东流路交口")));
        return view;
    }

    @Test
    public void editingHomeMovesItAndDeletingItEmptiesTheRow() throws Exception {
        View view = homeSaved();

        // Row 0 of the menu opens the picker for an edit, and the picker keeps the home wording on
        // its save button.
        chooseFromMenu(view.findViewById(R.id.home_more), 0);
        Intent request = nextStarted(AddressSetActivity.class);
        AddressSetActivity picker = open(request);
        assertEquals(app.getString(R.string.set_home_address_text), ((TextView) picker.findViewById(R.id.set_address)).getText().toString());
        ((EditText) picker.findViewById(R.id.et_keyword)).setText("合肥南站");
        advance(500);
        laidOut(picker.findViewById(R.id.search_result)).getChildAt(0).performClick();
        advance(500);
        picker.findViewById(R.id.set_address).performClick();
        finishInto(picker, request);
        // The edit must update the existing record with id 1 through a PUT instead of creating a
        // new one.
        assertTrue(server.requests().toString(), server.requests().contains("PUT /user/addresses/1"));
        assertTrue(waitFor(() -> text(view, R.id.home_address).equals("包河区龙川路与东流路交口")));

        chooseFromMenu(view.findViewById(R.id.home_more), 2);
        // After the delete, the row falls back to its placeholder text.
        assertTrue(waitFor(() -> text(view, R.id.home_address).equals("设置家的地址")));
        assertTrue(server.requests().contains("DELETE /user/addresses/1"));
    }

    @Test
    public void withoutLocationAKeywordNothingMatchesShowsTheEmptyMessage() {
        // Denial overrides the grant made in @Before, so this search runs without a location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        AddressSetActivity picker = open(new Intent(app, AddressSetActivity.class).putExtra("category", "home"));
        ((EditText) picker.findViewById(R.id.et_keyword)).setText("没有这个地方");
        advance(500);
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_result_text).getVisibility());
    }

    @Test
    public void leavingRightAfterDeletingHomeIsSafe() throws Exception {
        View view = homeSaved();

        chooseFromMenu(view.findViewById(R.id.home_more), 2);
        // the tab goes before the server answers
        activity.getSupportFragmentManager().beginTransaction().remove(tab).commitNow();
        assertTrue(waitFor(() -> server.requests().contains("DELETE /user/addresses/1")));
        // Twenty rounds of 50 ms real sleep and 50 ms of scheduler time give the response time to
        // arrive and be processed.
        for (int i = 0; i < 20; i++) {   // the answers come to a tab that is gone
            Thread.sleep(50);
            advance(50);
        }
        List<String> requests = server.requests();
        assertEquals("DELETE /user/addresses/1", requests.get(requests.size() - 1));   // and no reload
    }
}
