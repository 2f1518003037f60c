package com.iflytek.cyber.car.ui.view.navigation;

import com.iflytek.cyber.car.NaviRun;
import com.iflytek.cyber.car.database.PreferenceManager;

import org.junit.Test;

import java.util.Collections;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The home map cruises with the car and speaks the speed cameras it passes. */
@RunWith(RobolectricTestRunner.class)
public class CustomMapViewTest extends NaviRun {

    @Test
    public void drivingPastASpeedCameraSpeaksItsLimit() {
        advance(3000);
        assertTrue(AimlessModeController.isAimlessMode());
        assertEquals(31.8206, MapController.getMyLocation().getLatitude(), 1e-6);
        assertTrue(spoken.toString(), spoken.isEmpty());

        // the car moves next to the camera on 潜山路 (limit 60)
        System.setProperty("amap.location", "31.8230,117.2244");
        advance(1500);
        assertEquals(1, spoken.size());
        assertTrue(spoken.get(0), spoken.get(0).startsWith("前方测速，限速60,当前车速"));
        assertTrue(spoken.get(0), spoken.get(0).endsWith("请减速行驶"));
        assertTrue(AimlessModeController.getCurrentSpeed() > 60);
    }

    @Test
    public void cameraPromptsFollowTheElectronicEyeSwitchAndTheCameraType() {
        advance(3000);
        PreferenceManager.putBoolean(app, "electronic_eye", false);
        System.setProperty("amap.location", "31.8230,117.2244");
        advance(1500);
        assertTrue(spoken.toString(), spoken.isEmpty());

        // a red-light camera (no speed limit) on 怀宁路 with the switch on again
        PreferenceManager.putBoolean(app, "electronic_eye", true);
        System.setProperty("amap.location", "31.8165,117.2370");
        advance(1500);
        assertEquals(Collections.singletonList("前方有拍照，请遵守交通规则"), spoken);
    }
}
