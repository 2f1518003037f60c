/*
 * Checks that SearchHistoryOpenHelper keeps a bounded place history. Seven inserts leave the six
 * newest, newest first. Inserting a place that is already listed moves it to the top without
 * keeping a second copy. Places are AMap PoiItems and are identified here by their POI id.
 */
package com.iflytek.cyber.car.database;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SearchHistoryOpenHelperTest {

    @Test
    public void keepsTheSixNewestPlacesAndMovesARepeatedOneToTheTop() {
        SearchHistoryOpenHelper history = SearchHistoryOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        history.close();
        history = SearchHistoryOpenHelper.getInstance(RuntimeEnvironment.getApplication());
        for (String id : new String[]{"1", "2", "3", "4", "5", "6", "7"}) {
            insert(history, id);
        }
        // Id "1", the oldest of seven inserts, has gone: only six remain.
        assertEquals(Arrays.asList("7", "6", "5", "4", "3", "2"), ids(history));

        // "4" is already in the list, at the fourth place.
        insert(history, "4");
        List<String> ids = ids(history);
        assertEquals("4", ids.get(0));
        assertEquals(1, ids.stream().filter("4"::equals).count());
        // The next four are 7, 6, 5 and 3, so "4" left its old slot instead of appearing twice.
        assertEquals(Arrays.asList("7", "6", "5", "3"), ids.subList(1, 5));
    }

    private static void insert(SearchHistoryOpenHelper history, String id) {
        // All places share one coordinate and an empty fourth argument; only the id and title
        // differ.
        history.insert(new PoiItem(id, new LatLonPoint(31.8, 117.2), "place " + id, ""));
        try {   // the rows are ordered by the wall clock's millisecond
            // Two milliseconds guarantee each insert a later clock value than the one before, so
            // no two rows tie in the ordering.
            Thread.sleep(2);
        } catch (InterruptedException e) {
            // An interrupt fails the test instead of being swallowed.
            throw new AssertionError(e);
        }
    }

    private static List<String> ids(SearchHistoryOpenHelper history) {
        List<String> ids = new ArrayList<>();
        // select(null) is used here to list every saved place; only the ids are kept, in the
        // returned order.
        for (PoiItem item : history.select(null)) {
            ids.add(item.getPoiId());
        }
        return ids;
    }
}
