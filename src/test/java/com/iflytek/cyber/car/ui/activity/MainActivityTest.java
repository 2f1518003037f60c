package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.view.View;

import com.iflytek.cyber.car.AppRun;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.zenvemex.iace.zenvemex.ZenvemexClient.DialogState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppRun {

    private Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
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

    @Test
    public void newUserIsSentToTheGuide() {
        com.iflytek.cyber.car.database.PreferenceManager.from(app).edit().clear().commit();
        MainActivity fresh = Robolectric.buildActivity(MainActivity.class).create().get();
        assertTrue(fresh.isFinishing());
        assertNotNull(nextStarted(GuideActivity.class));
    }

    @Test
    public void exitAndWakeUpExtrasActOnTheRunningScreen() {
        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("AT+WAKEUP", true));
        advance(300);
        assertEquals(DialogState.LISTENING, engine.getDialogState());

        activity.onNewIntent(new Intent(app, MainActivity.class).putExtra("exist", true));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void homeShortcutDestinationOpensRoutePlanning() {
        EventBus.getDefault().post(new PoiResult(31.78, 117.30, "公司"));
        idle();
        Intent intent = nextStarted(ChangeRouteActivity.class);
        assertNotNull(intent);
        assertNotNull(intent.getParcelableExtra("endPoi"));
    }
}
