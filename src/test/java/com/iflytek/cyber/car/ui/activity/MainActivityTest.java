/*
 * Checks MainActivity using the running activity, application, engine and the advance and idle
 * clock helpers inherited from AppRun. The tests cover the logged-in layout and the
 * drag-and-settle rules of the DraggableTab sheet. They also cover the redirect of a user with
 * cleared preferences to GuideActivity, the wake-up and exit extras sent through onNewIntent, and
 * a PoiResult posted on EventBus that opens ChangeRouteActivity.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenvemex.iace.zenvemex.ZenvemexClient.DialogState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    /**
     * Drains the application's queue of started intents until one names the given class, and
     * returns null when none does; any intents passed over are used up and cannot be read again.
     */
    private Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            // An intent with no component, an implicit one, is skipped.
            if (intent.getComponent() != null && type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    @Test
    public void loggedInUserGetsTheMapTheVoiceButtonAndTheTabs() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fab_voice).getVisibility());
        assertNotNull(activity.findViewById(R.id.map_view));
        assertNotNull(activity.findViewById(R.id.draggable_tab));
        assertTrue(!activity.isFinishing());
    }

    private static void touch(View view, int action, float y) {
        // Down time and event time are both 0 and x is fixed at 100, so only the action and y
        // differ between calls; the event comes from a pool and is recycled after dispatch.
        MotionEvent event = MotionEvent.obtain(0, 0, action, 100, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    @Test
    public void theTabSheetSettlesAtTheNearestHeightAndLetsTapsThroughOnceLowered() {
        DraggableTab tab = activity.findViewById(R.id.draggable_tab);
        ((ViewGroup) tab.getChildAt(1)).getChildAt(0).performClick();   // the first tab icon
        // Tapping the first tab icon expands the sheet; a second of clock lets it reach its
        // resting state.
        advance(1000);
        assertEquals(DraggableTab.STATE_EXPANDED, tab.getState());

        // a tap above the sheet lowers it to its middle height, and the map beneath takes taps again
        touch(tab, MotionEvent.ACTION_DOWN, 50);
        touch(tab, MotionEvent.ACTION_UP, 50);
        advance(1000);
        assertEquals(DraggableTab.STATE_COLLAPSED, tab.getState());
        // Once collapsed, the sheet is no longer clickable.
        assertFalse(tab.isClickable());

        // let go a little below the middle height: it goes back there, not down to the tabs
        touch(tab, MotionEvent.ACTION_DOWN, 200);
        // Moves 40 px down in two steps of 20 before release, a short drag just below the middle
        // height.
        touch(tab, MotionEvent.ACTION_MOVE, 220);
        touch(tab, MotionEvent.ACTION_MOVE, 240);
        touch(tab, MotionEvent.ACTION_UP, 240);
        advance(1000);
        assertEquals(DraggableTab.STATE_COLLAPSED, tab.getState());
    }

    @Test
    public void newUserIsSentToTheGuide() {
        // With preferences cleared, the activity finishes during create() and starts
        // GuideActivity.
        com.iflytek.cyber.car.database.PreferenceManager.from(app).edit().clear().commit();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(fresh.isFinishing());
        assertNotNull(nextStarted(GuideActivity.class));
    }

    @Test
    public void exitAndWakeUpExtrasActOnTheRunningScreen() {
        // After 300 ms of clock with the wake-up extra, the engine's dialog state must be
        // LISTENING.
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("AT+WAKEUP", true));
        advance(300);
        assertEquals(DialogState.LISTENING, engine.getDialogState());

        // The exist extra finishes the running screen at once, with no clock advance.
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("exist", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShortcutDestinationOpensRoutePlanning() {
        // Posting the event is enough; idle lets its subscriber run and start ChangeRouteActivity
        // with the destination as the endPoi extra.
        EventBus.getDefault().post(new PoiResult(31.78, 117.30, "公司"));
        idle();
        Intent intent = nextStarted(ChangeRouteActivity.class);
        assertNotNull(intent);
        assertNotNull(intent.getParcelableExtra("endPoi"));
    }
}
