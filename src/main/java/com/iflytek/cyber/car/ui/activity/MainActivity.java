/*
 * Main screen hosting the map, voice button and the navigation and music tabs. onCreate sends
 * users without a stored access token to GuideActivity and stops. Otherwise it loads user info,
 * wires the map and tab adapter, then handles the launch intent, which onNewIntent repeats for
 * later intents. The VoiceBaseActivity hooks write preferences or map state and post the custom
 * context. Both token-refresh outcomes start recording.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.amap.api.maps.AMap;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.model.user.UserInfo;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.car.net.api.UserApi;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.ui.fragment.MusicTabFragment;
import com.iflytek.cyber.car.ui.fragment.NavigationTabFragment;
import com.iflytek.cyber.car.ui.fragment.TabBaseFragment;
import com.iflytek.cyber.car.ui.view.DraggableTab;
import com.iflytek.cyber.car.ui.view.FabVoice;
import com.iflytek.cyber.car.ui.view.navigation.AimlessModeController;
import com.iflytek.cyber.car.ui.view.navigation.CustomMapView;
import com.iflytek.cyber.car.ui.view.navigation.MapController;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.NetUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.car.util.logger.L;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 主界面：地图、语音按钮和底部标签页（导航、音乐）。未登录时先进入引导页。
 */
public class MainActivity extends VoiceBaseActivity {
    public static final String EXTRA_ALREADY_INIT = "already_init";
    public static final String EXTRA_EXIT = "exist";
    /**
     * When this extra is true, handleIntent calls onWakeUpByDevice.
     */
    public static final String EXTRA_WAKE_UP = "AT+WAKEUP";

    private ViewGroup container;
    private FabVoice fabVoice;
    private CustomMapView mapView;
    /**
     * Created with the activity on the main thread, so delayed voice toggles run there.
     */
    private final Handler handler = new Handler();
    /**
     * 底部标签页：导航、音乐
     */
    private final List<Tab> tabs = new ArrayList<>();

    private static class Tab {
        final TabBaseFragment fragment;
        final int iconRes;
        final int colorRes;

        Tab(TabBaseFragment fragment, int iconRes, int colorRes) {
            this.fragment = fragment;
            this.iconRes = iconRes;
            this.colorRes = colorRes;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 登录成功时 LoginActivity 保存 access_token；没有则先走引导、登录
        if (TextUtils.isEmpty(PreferenceManager.getString(this, PreferenceManager.KEY_ACCESS_TOKEN))) {
            startActivity(new Intent(this, GuideActivity.class));
            finish();
            // Returning here skips layout and map setup, leaving mapView null. finish() inside
            // onCreate leads straight to onDestroy, which checks for that.
            return;
        }
        // The request runs asynchronously alongside the view setup below, and its result only
        // lands in preferences.
        loadUserInfo();
        setContentView(R.layout.activity_main);
        container = findViewById(R.id.container);
        fabVoice = findViewById(R.id.fab_voice);
        fabVoice.setOnClickListener(v -> onVoiceClick());

        mapView = findViewById(R.id.map_view);
        mapView.onCreateMapView(savedInstanceState);
        mapView.setOffset(new Point(0, 0));
        AimlessModeController.init(mapView);
        // As a lifecycle observer, mapView also receives the activity's lifecycle events.
        getLifecycle().addObserver(mapView);

        // List order is the tab position. Index 0, navigation, is the one getDefaultSelectIndex
        // selects.
        tabs.add(new Tab(new NavigationTabFragment(), R.drawable.ic_tab_navigation, R.color.tab_navigation));
        tabs.add(new Tab(new MusicTabFragment(), R.drawable.ic_tab_music, R.color.tab_music));
        DraggableTab draggableTab = findViewById(R.id.draggable_tab);
        draggableTab.setAdapter(new DraggableTab.Adapter() {
            @Override
            public int getItemCount() {
                return tabs.size();
            }

            @Override
            public Drawable getTabIcon(int position) {
                return ContextCompat.getDrawable(MainActivity.this, tabs.get(position).iconRes);
            }

            @Override
            public int getDefaultSelectIndex() {
                return 0;
            }

            @Override
            public FragmentManager getFragmentManger() {
                return getSupportFragmentManager();
            }

            @Override
            public TabBaseFragment getPageItem(int position) {
                return tabs.get(position).fragment;
            }

            @Override
            public int getTabActiveColor(int position) {
                return ContextCompat.getColor(MainActivity.this, tabs.get(position).colorRes);
            }
        });
        L.e("主界面 already_init:" + getIntent().getBooleanExtra(EXTRA_ALREADY_INIT, false));
        // The launch intent goes through the same path that onNewIntent uses for later intents.
        handleIntent(getIntent());
    }

    /**
     * 载入登录用户的信息，存为 "userInfo"（设备按键唤醒以此为准）；失败时不存
     */
    private void loadUserInfo() {
        CarApp.from(this).createApi(UserApi.class).getUserInfo().enqueue(new Callback<UserInfo>() {
            @Override
            public void onResponse(Call<UserInfo> call, Response<UserInfo> response) {
                // Both a success status and a body are required; otherwise nothing is written and
                // any earlier userInfo stays.
                if (response.isSuccessful() && response.body() != null) {
                    // This is the default shared preferences of moe.shizuku's PreferenceManager,
                    // not the app's PreferenceManager that holds the token.
                    moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(MainActivity.this).edit()
                            .putString("userInfo", new Gson().toJson(response.body())).apply();
                }
            }

            @Override
            public void onFailure(Call<UserInfo> call, Throwable t) {
                L.e("用户信息载入失败:" + t.getMessage());
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest intent for later reads.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * exist：语音“退出”；AT+WAKEUP：设备按键唤醒
     */
    private void handleIntent(Intent intent) {
        // Exit is checked first and returns, so an intent carrying both extras closes the task's
        // activities instead of waking.
        if (intent.getBooleanExtra(EXTRA_EXIT, false)) {
            finishAffinity();
            return;
        }
        if (intent.getBooleanExtra(EXTRA_WAKE_UP, false)) {
            onWakeUpByDevice();
        }
    }

    private void onVoiceClick() {
        if (NetUtils.isAvailable(this)) {
            // Network is available but the connection state is not CONNECTED, so a slow-network
            // tip plays instead of talking.
            if (!CarApp.from(this).getState().equals("CONNECTED")) {
                VoiceTipsUtils.play(this, VoiceTipsUtils.Type.NETWORK_SLOW);
            } else {
                // The toggle is posted 250 ms later on the main-thread handler rather than run
                // inside the click.
                handler.postDelayed(() -> EngineAction.toggleToTalk(MainActivity.this), 250L);
            }
        } else {
            showNetworkLostPrompt();
        }
    }

    private AMap getMap() {
        return mapView.getMap();
    }

    /**
     * 规划路线：进入路线选择
     */
    public void routePlan(PoiResult poiResult) {
        // false opens route selection; startNavigation passes true to begin guidance directly.
        openNavigationPage(getMap(), poiResult, false);
    }

    /**
     * 直接开始导航
     */
    public void startNavigation(PoiResult poiResult) {
        openNavigationPage(getMap(), poiResult, true);
    }

    /**
     * 导航页的“家”“公司”快捷入口发来的目的地
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPoiResult(PoiResult poiResult) {
        // EventBus delivers on the main thread. Shortcut destinations always go to route planning,
        // not straight to guidance.
        routePlan(poiResult);
    }

    @Override
    void setStrategy(String strategy) {
        NaviUtils.setPreferenceStrategy(this, strategy);
    }

    @Override
    void setUiMode(String mode) {
        // Only day and night are mapped. Any other mode leaves the stored navigation_night value
        // unchanged.
        if ("day".equals(mode)) {
            PreferenceManager.putString(this, "navigation_night", "navi_daytime");
        } else if ("night".equals(mode)) {
            PreferenceManager.putString(this, "navigation_night", "navi_night");
        }
    }

    @Override
    ViewGroup getContainer() {
        return container;
    }

    @Override
    FabVoice getVoiceFAB() {
        return fabVoice;
    }

    @Override
    void registServiceSuccess() {
        // Once service registration succeeds, the custom context is posted. setZoom and
        // refreshTokenOk do the same after their changes.
        CustomContext.post(this);
    }

    /**
     * 全览只对导航中的路线有效，主界面没有路线
     */
    @Override
    void setAllView() {
        L.e("主界面无路线可全览");
    }

    @Override
    void setZoom(float zoom) {
        MapController.setZoomLevel(zoom);
        // Posted only after the new zoom level is applied to MapController.
        CustomContext.post(this);
    }

    @Override
    void refreshTokenOk() {
        CustomContext.post(this);
        L.e("启动录音：刷新成功");
        // Recording starts here and in refreshTokenFailed alike; only a successful refresh also
        // posts the context.
        mEngineService.startAudio();
    }

    @Override
    void refreshTokenFailed() {
        L.e("启动录音：刷新失败");
        mEngineService.startAudio();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The map view needs the activity's resume and pause forwarded to it by hand.
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mapView is null when onCreate returned early for a missing token.
        if (mapView != null) {
            mapView.onDestroy();
        }
    }
}
