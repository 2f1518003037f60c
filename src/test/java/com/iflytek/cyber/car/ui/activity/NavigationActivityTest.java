/*
 * Runs NavigationActivity from a start point to an end point with emulated guidance on at speed
 * 120, using NaviRun's app, advance and its list of spoken prompts. Three routes must be offered;
 * the test picks the second and starts off. The first prompt must then announce the whole
 * distance, and after a minute of clock the last prompt must announce arrival and the screen must
 * be closing.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Older screen: NavigationActivity with CustomNaviView's built-in route chooser and emulated guidance. */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest extends NaviRun {

    @Test
    public void chosenRouteIsGuidedToTheEndAndTheScreenCloses() {
        // Both settings are written before the activity is built.
        PreferenceManager.from(app).edit().putBoolean("emulator_enable", true).putInt("emulator_speed", 120).commit();
        // The start point has an empty id and the end point has id HF0003; both go in as
        // Parcelable extras.
        Intent intent = new Intent(app, NavigationActivity.class)
                .putExtra(NavigationActivity.EXTRA_START_POI_ITEM, new PoiItem("", new LatLonPoint(31.8206, 117.2272), "我的位置", ""))
                .putExtra(NavigationActivity.EXTRA_END_POI_ITEM, new PoiItem("HF0003", new LatLonPoint(31.8168, 117.2331), "天鹅湖公园", ""));
        NavigationActivity navigation = Robolectric.buildActivity(NavigationActivity.class, intent).setup().get();
        advance(500);

        View chooser = navigation.findViewById(R.id.route_choose);
        assertEquals(View.VISIBLE, chooser.getVisibility());
        RecyclerView routes = navigation.findViewById(R.id.route_list);
        // A 3000 px square leaves room for every route row to be created, so the child count
        // equals the number of routes offered.
        routes.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        routes.layout(0, 0, 3000, 3000);
        assertEquals(3, routes.getChildCount());
        // Index 1 is the second route, which the navigator then reports as its path label.
        routes.getChildAt(1).findViewById(R.id.item_content).performClick();
        chooser.findViewById(R.id.start_off).performClick();
        advance(1000);
        assertEquals("方案二", AMapNavi.getInstance(app).getNaviPath().getLabels());
        assertTrue(spoken.toString(), spoken.get(0).startsWith("开始导航，全程719米"));

        // Sixty seconds of clock covers the rest of the route at the emulator speed.
        advance(60000);
        assertEquals("已到达目的地，本次导航结束", spoken.get(spoken.size() - 1));
        assertTrue(navigation.isFinishing());
    }
}
