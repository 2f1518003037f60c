/*
 * Checks ChangeRouteActivity as reached through NaviRun's planTo helper. The first test covers the
 * start and end labels, the three route rows with their labels and length text, and that picking a
 * row and pressing start selects that route in AMapNavi and launches RealNavigationActivity. A
 * second test repeats the choice on a landscape screen and also checks that the start button lies
 * inside the window and that the map has a height.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;
import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Route planning from the home map to a destination, and choosing one of the routes. */
@RunWith(RobolectricTestRunner.class)
public class ChangeRouteActivityTest extends NaviRun {

    /**
     * Lays the list out at 3000x3000 so every route gets a child view, then reads the TextView
     * with the given id from each child in order. A row that was not laid out would be missing
     * from the returned list.
     */
    private static List<String> rows(RecyclerView list, int id) {
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 3000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }

    @Test
    public void planningListsTheDriveRoutesAndTheChosenOneIsNavigated() {
        ChangeRouteActivity routes = planTo(new PoiResult(31.7989, 117.2903, "合肥南站"));
        assertEquals("我的位置", ((TextView) routes.findViewById(R.id.text_start)).getText().toString());
        assertEquals("合肥南站", ((TextView) routes.findViewById(R.id.text_end)).getText().toString());
        RecyclerView list = routes.findViewById(R.id.list_route);
        assertEquals(Arrays.asList("推荐", "方案二", "方案三"), rows(list, R.id.route_label));
        assertEquals(Arrays.asList("6.4公里 · 红绿灯8个", "6.6公里 · 红绿灯8个", "6.9公里 · 红绿灯8个"),
                rows(list, R.id.all_length));

        // Child 2 is the third route, and the path AMapNavi now holds must carry its label.
        list.getChildAt(2).findViewById(R.id.item_content).performClick();
        assertEquals("方案三", AMapNavi.getInstance(app).getNaviPath().getLabels());
        routes.findViewById(R.id.btn_start).performClick();
        Intent navigation = nextStarted(RealNavigationActivity.class);
        // routeChooseId is 14 for the third row here and 13 for the second in the landscape test,
        // so it is not the row index.
        assertEquals(14, navigation.getIntExtra("routeChooseId", 0));
        assertEquals("合肥南站", ((com.amap.api.services.core.PoiItem) navigation.getParcelableExtra("endPoi")).getTitle());
        assertTrue(routes.isFinishing());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void inLandscapeTheMapShowsAndTheStartButtonIsOnScreen() {
        ChangeRouteActivity routes = planTo(new PoiResult(31.7989, 117.2903, "合肥南站"));
        Rect window = new Rect();
        Rect start = new Rect();
        routes.getWindow().getDecorView().getGlobalVisibleRect(window);
        routes.findViewById(R.id.btn_start).getGlobalVisibleRect(start);
        // When the button is entirely off screen its visible rect stays empty, so both conditions
        // are needed.
        assertTrue(window + " " + start, window.contains(start) && !start.isEmpty());
        assertFalse(routes.findViewById(R.id.map).getHeight() == 0);

        ((RecyclerView) routes.findViewById(R.id.list_route)).getChildAt(1).findViewById(R.id.item_content).performClick();
        routes.findViewById(R.id.btn_start).performClick();
        assertEquals("方案二", AMapNavi.getInstance(app).getNaviPath().getLabels());
        assertEquals(13, nextStarted(RealNavigationActivity.class).getIntExtra("routeChooseId", 0));
    }
}
