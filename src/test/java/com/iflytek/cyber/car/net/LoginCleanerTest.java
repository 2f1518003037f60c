/*
 * Checks LoginCleaner.clearData on the inherited activity. A search place and a refresh token are
 * stored first, then clearData runs and idle lets its posted work finish. The test expects the
 * refresh-failed toast, both tokens gone, the search_history database file deleted, the activity
 * finishing and LoginActivity started.
 */
package com.iflytek.cyber.car.net;

import android.content.Intent;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.ui.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Clearing data: the user's tokens and search history go, and the login screen opens. */
@RunWith(RobolectricTestRunner.class)
public class LoginCleanerTest extends AppRun {

    @Test
    public void clearDataDropsTokensAndSearchHistoryAndOpensLogin() {
        // The insert creates the database file. The next line confirms it exists, so the deletion
        // check later means something.
        SearchHistoryOpenHelper.getInstance(app).insert(new PoiItem("p1", new LatLonPoint(31.78, 117.30), "合肥南站", "合肥"));
        assertTrue(app.getDatabasePath("search_history").exists());
        // Only the refresh token is set; the access token just has to be null afterwards.
        PreferenceManager.putString(app, PreferenceManager.KEY_REFRESH_TOKEN, "refresh");

        LoginCleaner.clearData(activity);
        // Runs the work clearData posted to the main looper before anything is checked.
        idle();

        assertEquals(app.getString(R.string.refresh_token_failed), ShadowToast.getTextOfLatestToast());
        assertNull(PreferenceManager.getString(app, PreferenceManager.KEY_ACCESS_TOKEN));
        assertNull(PreferenceManager.getString(app, PreferenceManager.KEY_REFRESH_TOKEN));
        assertFalse(app.getDatabasePath("search_history").exists());
        assertTrue(activity.isFinishing());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Even with its file deleted, getInstance still gives a helper, and select("") finds no
        // places.
        assertTrue(SearchHistoryOpenHelper.getInstance(app).select("").isEmpty());
    }
}
