/*
 * Robolectric tests in which the engine from AppRun receives a Permission.RequestPermission
 * directive, the permission screen it starts is found among the started activities, and the
 * outcome sent back is checked. The engine records the events and contexts it sends in lists, and
 * the last of each holds the reported result. One test answers the system request with a grant.
 * The other asks for a permission the screen does not request.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.iflytek.cyber.car.AppRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cloud's Permission directive asks the user, and the answer goes back to the cloud. */
@RunWith(RobolectricTestRunner.class)
public class RequestPermissionActivityTest extends AppRun {

    private RequestPermissionActivity askedFor(String permissions) {
        // The directive JSON is built by concatenation. permissions is inserted verbatim, so it
        // must already be a JSON array literal such as ["CALL_PHONE"].
        engine.customDirective("{\"type\":{\"namespace\":\"Permission\",\"name\":\"RequestPermission\"},"
                + "\"permissions\":" + permissions + ",\"infoString\":\"打电话需要电话权限\"}");
        idle();
        Intent intent;
        // Drains the started-activity queue, dropping other screens, and stops at the first
        // permission-screen intent or at null. The assertNotNull that follows then fails if the
        // directive opened no such screen.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null
                && !RequestPermissionActivity.class.getName().equals(intent.getComponent().getClassName())) {
            // other screens
        }
        assertNotNull(intent);
        RequestPermissionActivity screen = Robolectric.buildActivity(RequestPermissionActivity.class, intent).setup().get();
        idle();
        return screen;
    }

    private String lastEventAndContext() {
        // Joins the last event and the last context into one string, so a single contains check
        // can match either, and the failure message shows both.
        return engine.events.get(engine.events.size() - 1) + "\n" + engine.contexts.get(engine.contexts.size() - 1);
    }

    @Test
    public void permissionDirectiveAsksAndTheGrantIsReported() {
        RequestPermissionActivity screen = askedFor("[\"CALL_PHONE\"]");
        assertEquals("打电话需要电话权限", ShadowToast.getTextOfLatestToast());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CALL_PHONE}, request.requestedPermissions);

        // The permission is granted in the shadow before the callback runs, so any check made
        // during result handling sees it as granted. Robolectric shows no system dialog, so the
        // answer is delivered by calling onRequestPermissionsResult directly with the recorded
        // request code.
        shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE);
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        idle();

        assertTrue(screen.isFinishing());
        String sent = lastEventAndContext();
        assertTrue(sent, sent.contains("\"name\":\"PermissionRequestResult\""));
        assertTrue(sent, sent.contains("{\"name\":\"CALL_PHONE\",\"enable\":true}"));
    }

    @Test
    public void unknownPermissionIsNotAskedAndIsReportedAtOnce() {
        RequestPermissionActivity screen = askedFor("[\"READ_SMS\"]");
        // No system request may be recorded for this permission. The screen finishes at once, and
        // the report asserted is a CALL_PHONE entry with enable false.
        assertEquals(null, shadowOf(screen).getLastRequestedPermission());
        assertTrue(screen.isFinishing());
        String sent = lastEventAndContext();
        assertTrue(sent, sent.contains("\"name\":\"PermissionRequestResult\""));
        assertTrue(sent, sent.contains("{\"name\":\"CALL_PHONE\",\"enable\":false}"));
    }
}
