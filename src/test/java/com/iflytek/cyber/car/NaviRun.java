package com.iflytek.cyber.car;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.iflytek.cyber.car.database.PreferenceManager;

import com.iflytek.cyber.car.model.Token;
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.net.api.LoginApi;

import okhttp3.Interceptor;

import com.amap.api.navi.AMapNavi;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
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

    /** Runs the main thread in steps of 50 ms, also in real time for OkHttp, until the condition holds (at most 5 s). */
    protected boolean waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            advance(50);
        }
        return condition.getAsBoolean();
    }

    /** Logs 13800000000 in with the captcha the server issued and stores the tokens as LoginActivity does. */
    protected void logIn() throws Exception {
        LoginApi api = CarApp.from(app).createApi(LoginApi.class);
        String phone = "13800000000";
        api.getVerifyCode(phone).execute();
        Token token = api.login(phone, server.captchaFor(phone), phone).execute().body();
        for (Context context : new Context[]{app, clientContext()}) {
            PreferenceManager.putString(context, PreferenceManager.KEY_ACCESS_TOKEN, token.accessToken);
            PreferenceManager.putString(context, "refresh_token", token.refreshToken);
        }
    }

    /**
     * The process-wide OkHttpFactory client reads the token from the Application it was first built with; under
     * Robolectric that is the first test's Application, not this one's.
     */
    private Context clientContext() throws IllegalAccessException {
        for (Interceptor interceptor : OkHttpFactory.getClient(app).interceptors()) {
            for (Field field : interceptor.getClass().getDeclaredFields()) {
                if (Context.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (Context) field.get(interceptor);
                }
            }
        }
        return app;
    }
}
