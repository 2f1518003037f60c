package com.iflytek.cyber.car;

import android.Manifest;
import android.app.Application;

import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;


import standin.engine.StandInEngine;
import standin.host.AndroidHost;
import standin.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A run of the app as a logged-in user starts it: the stand-in backend and host, then MainActivity.
 */
public abstract class AppRun {
    protected Application app;
    protected BackendServer server;
    protected AndroidHost host;
    protected ActivityController<MainActivity> controller;
    protected MainActivity activity;
    protected StandInEngine engine;

    @Before
    public void startApp() throws Exception {
        server = BackendServer.start();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        PreferenceManager.putString(app, PreferenceManager.KEY_ACCESS_TOKEN, "user-token");
        PreferenceManager.putString(app, PreferenceManager.KEY_USERNAME, "13800000000");
        host = new AndroidHost().start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        engine = StandInEngine.get();
    }

    @After
    public void stopApp() {
        if (activity.mEngineService != null) {
            activity.mEngineService.stopAudio();
        }
        server.stop();
    }

    protected void idle() {
        host.idle();
    }

    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        host.idle();
    }
}
