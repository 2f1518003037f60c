/*
 * Application class that acts as the app-wide holder for shared services. In onCreate it builds
 * the default Retrofit client against SERVER_URL, creates the tone and ring managers, starts
 * counting started activities and starts Bugly crash reporting. Other components reach it through
 * from(context), which casts the application context. createApi caches one Retrofit proxy per
 * interface. The createXxxApi methods build their own Retrofit instances with other base URLs and
 * overwrite that cache entry, so a later createApi for the same interface returns their proxy.
 * state and reconnectState are static fields behind instance accessors, so they hold a single
 * value for the whole process.
 */
package com.iflytek.cyber.car;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import com.iflytek.cyber.car.device.phone.RingManager;
import com.iflytek.cyber.car.device.phone.ToneManager;
import com.iflytek.cyber.car.net.OkHttpFactory;
import com.iflytek.cyber.car.net.api.AuthApi;
import com.iflytek.cyber.car.net.api.DeviceApi;
import com.iflytek.cyber.car.net.api.NaviTtsApi;
import com.iflytek.cyber.car.net.api.VersionApi;
import com.iflytek.cyber.car.util.logger.L;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class CarApp extends Application{
    private String TAG = "CarApp";
    /**
     * Works only when the manifest declares CarApp as the application; otherwise the cast throws
     * ClassCastException.
     */
    public static CarApp from(Context context) {
        return (CarApp) context.getApplicationContext();
    }
    /**
     * Nothing in this class assigns it; it holds whatever was last passed to setCurrentActivity,
     * possibly null.
     */
    private Activity currentActivity;

    private ToneManager toneManager;
    private RingManager ringManager;

    /**
     * Static, so every setState/getState pair shares one value; it starts as an empty string.
     */
    private static String state = "";
    private static int reconnectState = 2;

    private Retrofit retrofit;

    /**
     * Counts activities that are started but not yet stopped. Starting A gives 1, starting B gives
     * 2, then stopping A gives 1. Zero means none is started.
     */
    private int mActivityCount = 0;

    /**
     * Keyed by interface class; each value is the Retrofit proxy last created or stored for that
     * class.
     */
    private Map<Class, Object> apis = new HashMap<>();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so secondary dex files are loadable before onCreate or
        // any other code uses their classes.
        MultiDex.install(base);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must exist before createApi is called, since createApi uses this instance on the first
        // request for each interface.
        retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SERVER_URL)
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        toneManager = new ToneManager(this);
        ringManager =new RingManager(this);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

            }

            @Override
            public void onActivityStarted(Activity activity) {
                mActivityCount++;
            }

            @Override
            public void onActivityResumed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {
                mActivityCount--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });

        CrashReport.initCrashReport(getApplicationContext(), BuildConfig.BUGLY_ID, true);
    }

    public int getActivityCount() {
        return mActivityCount;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    public void setCurrentActivity(Activity currentActivity) {
        this.currentActivity = currentActivity;
    }

    @SuppressWarnings("unchecked")
    public <T> T createApi(Class<T> clazz) {
        if (!apis.containsKey(clazz)) {
            T instance = retrofit.create(clazz);
            apis.put(clazz, instance);
        }
        return (T) apis.get(clazz);
    }

    /**
     * Builds a new Retrofit on every call and replaces the cached NaviTtsApi, so
     * createApi(NaviTtsApi.class) afterwards returns this API_URL proxy.
     */
    public NaviTtsApi createTtsApi(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.API_URL)
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        NaviTtsApi api = retrofit.create(NaviTtsApi.class);
        apis.put(NaviTtsApi.class, api);
        return api;
    }

    /**
     * Uses SELF_URL as base and overwrites the cached VersionApi entry on each call.
     */
    public VersionApi createVersionApi(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SELF_URL)
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        VersionApi api = retrofit.create(VersionApi.class);
        apis.put(VersionApi.class, api);
        return api;
    }

    /**
     * Shares SELF_URL with createVersionApi, but keeps its own Retrofit instance and cache entry.
     */
    public DeviceApi createDeviceApi(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(BuildConfig.SELF_URL)
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        DeviceApi api = retrofit.create(DeviceApi.class);
        apis.put(DeviceApi.class, api);
        return api;
    }

    /**
     * The only client here whose base URL is a fixed literal instead of a BuildConfig field.
     */
    public AuthApi createAuthApi(){
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://auth.service.example")
                .client(OkHttpFactory.getClient(this))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        AuthApi api = retrofit.create(AuthApi.class);
        apis.put(AuthApi.class, api);
        return api;
    }

    /**
     * Returns 0 when the package lookup throws, so callers cannot tell a failure apart from a real
     * code of 0.
     */
    public static int getVersionCode(Context mContext) {
        int versionCode = 0;
        try {
            versionCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public ToneManager getToneManager() {
        return toneManager;
    }

    public RingManager getRingManager() {
        return ringManager;
    }

    public String getState() {
        return state;
    }

    /**
     * Logs each new state before storing it in the static field.
     */
    public void setState(String state) {
        L.e("网络连接："+state);
        CarApp.state = state;
    }

    public int getReconnectState() {
        return reconnectState;
    }

    /**
     * Writes the static field, so the new value is seen through every CarApp reference.
     */
    public void setReconnectState(int reconnectState) {
        CarApp.reconnectState = reconnectState;
    }
}
