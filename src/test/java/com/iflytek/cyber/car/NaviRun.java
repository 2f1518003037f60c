package com.iflytek.cyber.car;

import android.app.Service;
import android.content.Intent;

import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.net.api.LoginApi;

import org.junit.After;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * AppRun for the navigation jobs: keeps the navigation prompts sent to EngineService (NAVI_TTS) and
 * can log the user in against the stand-in server the way LoginActivity does.
 */
public abstract class NaviRun extends AppRun {
    private static final String NAVI_TTS = "com.iflytek.cyber.iot.show.core.service.action.NAVI_TTS";
    protected final List<String> spoken = new ArrayList<>();

    @After
    public void clearLocation() {
        System.clearProperty("amap.location");
    }

    @Override
    protected void idle() {
        for (int round = 0; round < 50; round++) {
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

    /** Runs the main thread in steps of 100 ms until the condition holds or 'millis' have passed (also real time for OkHttp). */
    protected boolean waitFor(long millis, java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (long t = 0; t < millis && !condition.getAsBoolean(); t += 100) {
            Thread.sleep(20);
            advance(100);
        }
        return condition.getAsBoolean();
    }

    /** Logs 13800000000 in with the captcha the server issued and stores the tokens as LoginActivity does. */
    protected void logIn() throws Exception {
        LoginApi api = CarApp.from(app).createApi(LoginApi.class);
        String phone = "13800000000";
        api.getVerifyCode(phone).execute();
        Token token = api.login(phone, server.captchaFor(phone), phone).execute().body();
        com.iflytek.cyber.car.database.PreferenceManager.putString(app, "access_token", token.accessToken);
        com.iflytek.cyber.car.database.PreferenceManager.putString(app, "refresh_token", token.refreshToken);
    }
}
