/*
 * A Robolectric test that hosts the older navigation tab in NaviRun's activity, opens the address
 * picker for the company entry, sets the company address at the current location, and checks that
 * the tab shows it. Because the picker is built on its own, its result is handed back to the host
 * activity by hand before the tab's text is checked.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.widget.TextView;

import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.NavTabFragment;
import com.iflytek.cyber.car.ui.view.DraggableTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Older picker: the company address set at the current location from the older navigation tab. */
@RunWith(RobolectricTestRunner.class)
public class UserAddressSettingActivityTest extends NaviRun {

    @Test
    public void companySetAtTheCurrentLocationShowsOnTheOlderTab() throws Exception {
        // Location permission is granted before the tab is added, so the tab can read the current
        // location when it starts.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavTabFragment tab = new NavTabFragment();
        tab.setDraggableTabLayout((DraggableTab) activity.findViewById(R.id.draggable_tab));
        // commitNow attaches the tab synchronously, so getView is non-null right after.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, tab).commitNow();
        advance(1000);

        tab.getView().findViewById(R.id.company_address_content).performClick();
        Intent request;
        // Skips other started activities until the picker's intent. The loop expects that intent
        // to be in the queue.
        do {
            request = shadowOf(app).getNextStartedActivity();
        } while (!UserAddressSettingActivity.class.getName().equals(request.getComponent().getClassName()));
        assertEquals("company", request.getStringExtra("category"));
        UserAddressSettingActivity picker = Robolectric.buildActivity(UserAddressSettingActivity.class, request).setup().get();
        advance(1500);

        picker.findViewById(R.id.location_card_content).performClick();
        // The set-address button appears only after the location card is tapped. waitFor returns
        // whether it appeared in time.
        assertTrue(waitFor(() -> picker.findViewById(R.id.set_address) != null));
        assertEquals("设置公司的地址", ((TextView) picker.findViewById(R.id.set_address)).getText().toString());
        picker.findViewById(R.id.set_address).performClick();
        // If the picker never finishes, the failure message lists the requests the server
        // received.
        assertTrue(server.requests().toString(), waitFor(picker::isFinishing));

        // An activity built separately does not deliver its result to the host. The picker's
        // result code is passed in with receiveResult, using the original request intent and no
        // data.
        shadowOf(activity).receiveResult(request, shadowOf(picker).getResultCode(), null);
        TextView company = tab.getView().findViewById(R.id.company_address);
        assertTrue(company.getText().toString(), waitFor(() -> company.getText().toString().contains("天鹅湖")));
    }
}
