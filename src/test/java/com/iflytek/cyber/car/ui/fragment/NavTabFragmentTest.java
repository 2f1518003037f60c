/*
 * Robolectric tests of the older navigation tab hosted in MainActivity: searching for a
 * destination, planning a route to the result that is tapped, and the search history built from
 * chosen places. Each test starts with a closed history database and a freshly attached tab.
 * Helpers lay out lists so their rows exist, read row titles, and find the ChangeRouteActivity
 * intent whose "endPoi" is the planned destination.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.ui.activity.ChangeRouteActivity;
import com.iflytek.cyber.car.ui.view.DraggableTab;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older navigation tab's destination search and search history, hosted in MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class NavTabFragmentTest extends NaviRun {
    /**
     * Attached fresh in hostTheTab before every test; view is its root view.
     */
    private NavTabFragment tab;
    private View view;

    @Before
    public void hostTheTab() {
        // a new user's history (the singleton keeps the last run's database, as after a logout)
        SearchHistoryOpenHelper.getInstance(app).close();
        tab = new NavTabFragment();
        tab.setDraggableTabLayout((DraggableTab) activity.findViewById(R.id.draggable_tab));
        // commitNow makes getView available right away. The 3 s advance lets the tab finish its
        // start-up work.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.container, tab).commitNow();
        view = tab.getView();
        advance(3000);
    }

    private void openSearch() {
        view.findViewById(R.id.search_container).performClick();
        advance(1000);
    }

    /**
     * Rows exist only after layout. Measuring exactly 1000 by 3000 leaves room for every row a
     * test reads.
     */
    private RecyclerView list(int id) {
        RecyclerView list = view.findViewById(id);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 3000);
        return list;
    }

    /**
     * A row without a text1 view is the clear-history row, recorded as "CLEAR".
     */
    private List<String> titles(RecyclerView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.text1);
            titles.add(title == null ? "CLEAR" : title.getText().toString());
        }
        return titles;
    }

    /**
     * Consumes started intents until one for the route chooser, and returns its "endPoi" extra. It
     * returns null once the queue is empty, and other intents are discarded.
     */
    private PoiItem plannedDestination() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (ChangeRouteActivity.class.getName().equals(intent.getComponent().getClassName())) {
                return intent.getParcelableExtra("endPoi");
            }
        }
        return null;
    }

    /**
     * Types the keyword, waits 500 ms for results, and taps the first one.
     */
    private void searchAndPick(String keyword) {
        ((EditText) view.findViewById(R.id.edt_search)).setText(keyword);
        advance(500);
        list(R.id.search_list).getChildAt(0).performClick();
        idle();
    }

    @Test
    public void searchingADestinationListsThePlacesAndPlansTheRouteToTheOneTapped() {
        openSearch();
        ((EditText) view.findViewById(R.id.edt_search)).setText("公园");
        advance(500);
        RecyclerView results = list(R.id.search_list);
        assertEquals(View.VISIBLE, results.getVisibility());
        // the city-wide results first, then the ones within 50 km, nearest first
        assertEquals(Arrays.asList("天鹅湖公园", "逍遥津公园", "包公园", "大蜀山森林公园",
                "天鹅湖公园", "大蜀山森林公园", "包公园", "逍遥津公园"), titles(results));

        // Position 3 is the fourth entry in the first, city-wide group.
        results.getChildAt(3).performClick();
        idle();
        PoiItem end = plannedDestination();
        assertEquals("大蜀山森林公园", end.getTitle());
        assertEquals(31.8489, end.getLatLonPoint().getLatitude(), 1e-6);
    }

    @Test
    public void placesChosenFromASearchComeBackAsHistoryNewestFirstUntilCleared() throws Exception {
        openSearch();
        searchAndPick("公园");
        advance(1000);
        searchAndPick("合肥站");
        advance(1000);
        // Drains the intents left by both picks, so later plannedDestination calls see only new
        // ones.
        plannedDestination();

        view.findViewById(R.id.iv_clear).performClick();
        // Three rows: the two picked places, newest first, and the clear row.
        assertTrue(waitFor(() -> list(R.id.history_list).getChildCount() == 3));
        RecyclerView history = list(R.id.history_list);
        assertEquals(Arrays.asList("合肥站", "天鹅湖公园", "CLEAR"), titles(history));

        history.getChildAt(1).findViewById(R.id.item_content).performClick();
        idle();
        assertEquals("天鹅湖公园", plannedDestination().getTitle());

        // Clearing must hide the list and also empty the stored history, as the select(null) count
        // of 0 shows.
        history.getChildAt(2).findViewById(R.id.tv_clear).performClick();
        assertTrue(waitFor(() -> history.getVisibility() == View.GONE));
        assertEquals(0, SearchHistoryOpenHelper.getInstance(app).select(null).size());
    }
}
