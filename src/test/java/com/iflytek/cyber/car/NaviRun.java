package com.iflytek.cyber.car;

import android.app.Service;
import android.content.Intent;

import com.amap.api.navi.AMapNavi;
import com.iflytek.cyber.car.ui.activity.ChangeRouteActivity;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * AppRun for the navigation tests: keeps the navigation prompts sent to EngineService (NAVI_TTS) and
 * plans a route from the home map.
 */
public abstract class NaviRun extends AppRun {
    private static final String NAVI_TTS = "com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS";
    protected final List<String> spoken = new ArrayList<>();

    /** The navigation engine is one per process; the one an earlier test's screens left running goes first. */
    @Override
    @Before
    public void startApp() throws Exception {
        AMapNavi.getInstance(RuntimeEnvironment.getApplication()).destroy();
        super.startApp();
    }

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    @Override
    protected void idle() {
        for (int round = 0; round < 10000; round++) {
            ShadowLooper.idleMainLooper();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            if (NAVI_TTS.equals(intent.getAction())) {
                spoken.add(intent.getStringExtra("content"));
            }
            try {
                Service service = host.service(Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class));
                if (service != null) {
                    service.onStartCommand(intent, 0, 0);
                }
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Override
    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        idle();
    }

    /** Runs the main thread in steps of 50 ms, also in real time for OkHttp, until the condition holds (at most 15 s). */
    protected boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        return condition.getAsBoolean();
    }

    /** The intent of the next started activity of this type, passing over others. */
    protected Intent nextStarted(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (type.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        throw new AssertionError("not started: " + type.getSimpleName());
    }

    /** Plans a route from the home map to the destination and opens the route chooser it starts. */
    protected ChangeRouteActivity planTo(PoiResult destination) {
        advance(3000);
        activity.routePlan(destination);
        ChangeRouteActivity routes = Robolectric.buildActivity(ChangeRouteActivity.class,
                nextStarted(ChangeRouteActivity.class)).setup().get();
        idle();
        return routes;
    }
}
