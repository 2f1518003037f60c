package com.iflytek.cyber.car;

import android.Manifest;
import android.app.Application;

import com.google.android.exoplayer2.SimpleExoPlayer;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.impl.media.NaviTtsController;
import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.net.api.LoginApi;
import com.iflytek.cyber.car.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;


import standin.engine.StandInEngine;
import standin.host.AndroidHost;
import standin.server.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * A run of the app as a user who logged in starts it: the stand-in backend and host, then MainActivity.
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
        // a fresh process: no search-history helper left open on an earlier test's Application
        SearchHistoryOpenHelper.getInstance(app).close();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        logIn("13800000000");
        host = new AndroidHost().start();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
        engine = StandInEngine.get();
    }

    @After
    public void stopApp() throws Exception {
        if (activity.mEngineService != null) {
            activity.mEngineService.stopAudio();
        }
        releasePromptPlayer();
        server.stop();
    }

    /** The prompt player loads and plays on its own threads: released, it posts nothing into the next test. */
    private void releasePromptPlayer() throws Exception {
        Field prompts = EngineService.class.getDeclaredField("mNaviTtsController");
        prompts.setAccessible(true);
        Object controller = prompts.get(host.service(EngineService.class));
        if (controller != null) {
            Field player = NaviTtsController.class.getDeclaredField("exoPlayer");
            player.setAccessible(true);
            ((SimpleExoPlayer) player.get(controller)).release();
        }
    }

    /** Logs in with the captcha the server sent and stores the tokens as LoginActivity does. */
    private void logIn(String phone) throws Exception {
        LoginApi api = CarApp.from(app).createApi(LoginApi.class);
        api.getVerifyCode(phone).execute();
        Token token = api.login(phone, server.captchaFor(phone), phone).execute().body();
        PreferenceManager.putString(app, PreferenceManager.KEY_ACCESS_TOKEN, token.accessToken);
        PreferenceManager.putString(app, PreferenceManager.KEY_REFRESH_TOKEN, token.refreshToken);
        PreferenceManager.putString(app, PreferenceManager.KEY_USERNAME, phone);
    }

    protected void idle() {
        host.idle();
    }

    protected void advance(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
        host.idle();
    }
}
