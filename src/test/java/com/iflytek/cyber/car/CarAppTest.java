/*
 * Boots the app under Robolectric and checks that the manifest's application class is CarApp and
 * that string resources resolve, with preference_product_dsn reading "PRODUCT_DSN".
 */
package com.iflytek.cyber.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CarAppTest {

    @Test
    public void bootsWithManifestAndResources() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CarApp);
        // The instanceof check above is asserted first, so a wrong application class fails with a
        // plain assertion before CarApp.from is called.
        CarApp app = CarApp.from(RuntimeEnvironment.getApplication());
        assertEquals("PRODUCT_DSN", app.getString(R.string.preference_product_dsn));
    }
}
