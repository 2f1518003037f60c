/*
 * Robolectric tests for the turn-by-turn screen, each reached through the route chooser from
 * NaviRun's planTo with emulated guidance switched on in preferences. advance moves time forward
 * so guidance progresses. spoken collects the sentences spoken so far, and tests clear it before a
 * time window so they examine only what was said in that window. Checks cover the first
 * instruction and the arrival announcement, how the remaining distance is coloured,
 * non-overlapping controls, overview toggling with the two-step back, route-preference replanning,
 * and a landscape layout.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.amap.api.navi.AMapNavi;

import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** Turn-by-turn navigation with emulated guidance, started from the route chooser. */
@RunWith(RobolectricTestRunner.class)
public class RealNavigationActivityTest extends NaviRun {

    /** Emulated guidance at 120 km/h (the navigation settings), route planned and the first route started. */
    private RealNavigationActivity navigateTo(PoiResult destination) {
        // commit() writes synchronously, so the emulator switch and its 120 km/h speed are stored
        // before planTo plans the route and navigation starts.
        PreferenceManager.from(app).edit().putBoolean("emulator_enable", true).putInt("emulator_speed", 120).commit();
        ChangeRouteActivity routes = planTo(destination);
        routes.findViewById(R.id.btn_start).performClick();
        // The navigation screen is built from the intent the route chooser started, found through
        // nextStarted. Whatever the chooser put in that intent reaches the screen.
        ActivityController<RealNavigationActivity> navigation = Robolectric.buildActivity(RealNavigationActivity.class,
                nextStarted(RealNavigationActivity.class)).setup();
        idle();
        return navigation.get();
    }

    /** The guidance controls and the card row cover none of each other. */
    private static void assertControlsApart(RealNavigationActivity navigation) {
        // Checks each unordered pair once: five ids give 10 pairs. Rect.intersects counts only a
        // shared area, so two views that merely touch along an edge pass.
        int[] ids = {R.id.btn_setting, R.id.btn_overview, R.id.bar_traffic, R.id.fab_voice, R.id.view_navi_info};
        for (int i = 0; i < ids.length; i++) {
            for (int j = i + 1; j < ids.length; j++) {
                Rect one = new Rect();
                Rect other = new Rect();
                navigation.findViewById(ids[i]).getGlobalVisibleRect(one);
                navigation.findViewById(ids[j]).getGlobalVisibleRect(other);
                assertFalse(one + " " + other, Rect.intersects(one, other));
            }
        }
    }

    @Test
    public void guidanceSpeaksTheWayAndEndsAtTheDestination() {
        RealNavigationActivity navigation = navigateTo(new PoiResult(31.8168, 117.2331, "天鹅湖公园"));
        // Speech produced while planning is dropped, so index 0 is the first sentence of guidance.
        spoken.clear();
        advance(2000);
        assertFalse(navigation.isFinishing());
        assertTrue(spoken.toString(), spoken.get(0).startsWith("前方"));
        // the remaining distance's digits read on the white card, and the controls leave the card row free
        Spanned remaining = (Spanned) ((TextView) navigation.findViewById(R.id.text_navi_info)).getText();
        // The piece before the first digit is as long as that digit's index. For example, "ab12"
        // splits into "ab", so index 2 is checked. The first ForegroundColorSpan covering that
        // character must not be white.
        int digit = remaining.toString().split("\\d")[0].length();
        assertNotEquals(Color.WHITE, remaining.getSpans(digit, digit + 1, ForegroundColorSpan.class)[0].getForegroundColor());
        assertControlsApart(navigation);

        // At the 120 km/h set in navigateTo, 60 s covers 2 km of emulated driving. The test
        // expects the route to end within that time, with the fixed end sentence as the last one
        // spoken.
        advance(60000);
        assertEquals("已到达目的地，本次导航结束", spoken.get(spoken.size() - 1));
        assertTrue(navigation.isFinishing());
    }

    @Test
    public void overviewTogglesAndTheSecondBackEndsNavigation() {
        RealNavigationActivity navigation = navigateTo(new PoiResult(31.7989, 117.2903, "合肥南站"));
        advance(1000);
        navigation.findViewById(R.id.btn_overview).performClick();
        // The first toggle is idled before reading the overview state. The second toggle is
        // asserted immediately, without idling.
        idle();
        assertTrue(navigation.naviView.isRouteOverviewNow());
        navigation.findViewById(R.id.btn_overview).performClick();
        assertFalse(navigation.naviView.isRouteOverviewNow());

        // The first back press must leave the screen open. The second must finish it.
        navigation.onBackPressed();
        assertFalse(navigation.isFinishing());
        navigation.onBackPressed();
        assertTrue(navigation.isFinishing());
        // After finishing, 2 s of advanced time must produce no speech at all, so guidance has to
        // stop together with the screen.
        spoken.clear();
        advance(2000);
        assertTrue(spoken.toString(), spoken.isEmpty());
    }

    @Test
    public void routePreferencesSetInNavigationReplanTheRoute() {
        RealNavigationActivity navigation = navigateTo(new PoiResult(31.7989, 117.2903, "合肥南站"));
        navigation.findViewById(R.id.btn_setting).performClick();
        Dialog settings = ShadowDialog.getLatestDialog();
        settings.findViewById(R.id.high_speed).performClick();
        // avoiding highways turns "highways first" off again
        settings.findViewById(R.id.avoid_speed).performClick();
        settings.findViewById(R.id.text_ok).performClick();
        // Gives the replan triggered by confirming the dialog time to finish before the stored
        // preference and the path's labels are read.
        advance(500);

        assertFalse(settings.isShowing());
        // The preference key is spelled exactly as the app stores it.
        assertFalse(PreferenceManager.getBoolean(app, "route_preference_hight_speed"));
        // The replanned route is read from the navigation singleton, not from the screen.
        assertEquals("不走高速", AMapNavi.getInstance(app).getNaviPath().getLabels());
        assertFalse(navigation.isFinishing());
    }

    @Test
    @Config(qualifiers = "w731dp-h411dp-land")
    public void inLandscapeTheSettingsToggleIsClearOfTheCardsAndOpensTheSettings() {
        RealNavigationActivity navigation = navigateTo(new PoiResult(31.7989, 117.2903, "合肥南站"));
        advance(2000);
        assertControlsApart(navigation);
        navigation.findViewById(R.id.btn_setting).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
