/*
 * Runs a turn-by-turn navigation screen. It reads the start and end POIs from the launching intent
 * and sets up the shared AMapNavi instance and the CustomNaviView callbacks. Once the view reports
 * init success, it shows a progress dialog and either starts navigation or opens route choice. Two
 * bottom cards (remaining time/distance, and exit) animate between a locked layout and an unlocked
 * layout where both meet at a shared width. The fields isMapLocked, isBackPressed,
 * doOnUnlockAnimation and isCardAnimating are shared by the lock listener, back handling and
 * clicks. Together they decide whether a press only reveals the unlocked layout or ends navigation
 * through clearMapData and exit.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviViewListener;
import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.observer.custom.navigation.post.NavigationPost;
import com.iflytek.cyber.car.ui.view.FabVoice;
import com.iflytek.cyber.car.ui.view.SpannableTextView;
import com.iflytek.cyber.car.ui.view.WindowInsetsFrameLayout;
import com.iflytek.cyber.car.ui.view.bubble.BubbleBuilder;
import com.iflytek.cyber.car.ui.view.navigation.CustomNaviView;
import com.iflytek.cyber.car.ui.view.navigation.MapController;
import com.iflytek.cyber.car.ui.view.navigation.NaviController;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.L;
import com.iflytek.cyber.car.util.MapStringFormatter;
import com.iflytek.cyber.car.util.NetUtils;
import com.iflytek.cyber.car.util.PhoneUtils;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.util.ScreenUtils;
import com.iflytek.cyber.car.util.VoiceTipsUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fills the base activity's abstract hooks mostly by forwarding to CustomNaviView, and reports the
 * outcome to the caller through setResult with one of the RESULT_NAVIGATION codes.
 */
public class NavigationActivity extends VoiceBaseActivity implements View.OnClickListener {
    /**
     * Passed with the READ_PHONE_STATE request; onRequestPermissionsResult never reads the code
     * and matches results by permission name instead.
     */
    private static final int REQUEST_CALL = 10006;

    /**
     * When true (default false), realStartNavigation skips the route chooser and starts guidance
     * immediately.
     */
    public static final String EXTRA_START_DIRECT = "start_direct";
    public static final String EXTRA_END_POI_ITEM = "end_poi_item";
    /**
     * Result extra set by exit with the map camera position, left out while the route chooser is
     * open or when the map has no position.
     */
    public static final String EXTRA_CAMERA_POSITION = "camera_position";
    public static final String EXTRA_START_POI_ITEM = "start_poi_item";
    /**
     * The result starts as COMPLETED and becomes FAILED on a route calculation failure or CANCEL
     * on a cancel path; exit hands it to setResult.
     */
    public static final int RESULT_NAVIGATION_COMPLETED = 100;
    public static final int RESULT_NAVIGATION_FAILED = 101;
    public static final int RESULT_NAVIGATION_CANCEL = 102;
    private WindowInsetsFrameLayout container;
    private String STRINGTAG = "NavigationActivity        ";
    /**
     * Set once clearMapData() has stopped and destroyed navigation, so onBackPressed does not
     * repeat that work.
     */
    private boolean clearMapData = false;
    private boolean startDirect;
    private PoiItem startPoiItem;
    private PoiItem endPoiItem;
    private CustomNaviView customNaviView;
    private FabVoice fabVoice;
    private CardView naviInfoCard;
    private SpannableTextView tvNaviInfo;
    TextView tvExitNavi;

    private CardView exitCard;

    /**
     * Mirrors the navi view's lock state reported through onLockMap and starts locked. Info text
     * updates are applied, and the first back press is intercepted, only while it is true.
     */
    private boolean isMapLocked = true;
    /**
     * True from a first back press until the lock animation ends or the 5-second timer re-locks.
     * While set, info updates are ignored and onLockMap(false) does not start a second unlock
     * animation.
     */
    private boolean isBackPressed = false;
    /**
     * True while either card animation runs; onUpdateInfo skips text changes then, and the lock
     * animation's end applies latestNaviInfoString instead.
     */
    private boolean isCardAnimating = false;
    /**
     * Last accepted remaining-time/distance text, put back on the info card when the lock
     * animation ends or is cancelled.
     */
    private String latestNaviInfoString = null;
    /**
     * True from doOnUnlockAnimation() until doOnLockAnimation(); in this state a second back press
     * or the exit card ends navigation at once.
     */
    private boolean doOnUnlockAnimation = false;
    private int resultCode = RESULT_NAVIGATION_COMPLETED;
    private ProgressDialog progressDialog;
    /**
     * Card widths in pixels, -1 until the runnable posted in onCreate computes them; naviSameWidth
     * is the width both cards reach at animation value 1.
     */
    private int naviInfoWidth = -1;
    private int naviExitWidth = -1;
    private int naviSameWidth = -1;
    /**
     * Carries the delayed voice toggles and the back-press relock timer; onBackPressed clears
     * every pending callback on it before arming a new timer.
     */
    public Handler handler = new Handler();
    /**
     * Counts automatic route calculation retries in showErrorDialog; reset to 0 when the alert
     * dialog is shown.
     */
    private int retryCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The "navigation_screen_mode" preference picks the orientation: only the value "land"
        // gives landscape, and an unset value counts as "land".
        if ("land".equals(PreferenceManager.getString(this, "navigation_screen_mode", "land"))) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_navigation);
        // When a token is present, onDestroy uses it to post the end of navigation and stop
        // navigation speech.
        navigationToken = getIntent().getStringExtra("token");
        container = findViewById(R.id.container);
        L.e(STRINGTAG + "  onCreate");

        naviInfoCard = findViewById(R.id.navi_info_card);
        exitCard = findViewById(R.id.navi_exit_card);
        fabVoice = findViewById(R.id.fab_voice);
        fabVoice.setOnClickListener(this);
        fabVoice.setBackground(R.drawable.fab_toggle);
        customNaviView = findViewById(R.id.navi_view);
        customNaviView.onCreate(savedInstanceState);
        tvNaviInfo = findViewById(R.id.tv_navi_info);
        findViewById(R.id.navi_info_card).setOnClickListener(this);
        findViewById(R.id.navi_exit_card).setOnClickListener(this);
        tvExitNavi = findViewById(R.id.tv_navi_exit);

        // The stored mode string, default "0", goes to the view unchanged.
        String naviMode = PreferenceManager.getString(this, "navigation_mode", "0");
        customNaviView.setNavigationMode(naviMode);

        startPoiItem = getIntent().getParcelableExtra(EXTRA_START_POI_ITEM);
        endPoiItem = getIntent().getParcelableExtra(EXTRA_END_POI_ITEM);
        L.e(" endPoiItem=" + endPoiItem.getLatLonPoint());
        startDirect = getIntent().getBooleanExtra(EXTRA_START_DIRECT, false);


        //是否使用内部语音播报
        AMapNavi aMapNavi = AMapNavi.getInstance(this);
        aMapNavi.setUseInnerVoice(false, true);
        aMapNavi.setSoundQuality(SoundQuality.High_Quality);
        aMapNavi.setBroadcastMode(1);

        // Callbacks are attached before the static MapController and NaviController helpers are
        // initialised from this view, which the rest of the class uses for camera, location and
        // navigation control.
        customNaviView.setNaviCallback(naviCallback);
        customNaviView.setRouteChooseCallback(routeChooseCallback);
        customNaviView.setSimpleNaviCallback(simpleNaviCallback);
        customNaviView.setAMapNaviViewListener(naviViewListener);
        MapController.init(customNaviView.getMap());
        NaviController.init(customNaviView);

        // With a given start POI the camera centres on it at zoom 18 before any route exists;
        // otherwise it is left where the map puts it.
        if (startPoiItem != null) {
            LatLonPoint latLonPoint = startPoiItem.getLatLonPoint();
            CameraUpdate update = CameraUpdateFactory
                    .newLatLngZoom(new LatLng(latLonPoint.getLatitude(), latLonPoint.getLongitude()),
                            18f);
            MapController.moveCamera(update);
        }
        // Resets doOnUnlockAnimation and the exit label so the screen starts in the locked state.
        doOnLockAnimation();
        // Posted so it runs after onCreate returns. Info width is 320dp minus the exit card width
        // minus 40dp, and naviSameWidth is their average. Example: exit 80px at 2px per dp gives
        // info 640-80-80=480 and shared (480+80)/2=280. The cards are then hidden until showCard
        // runs again.
        fabVoice.post(() -> {
            naviExitWidth = getResources().getDimensionPixelSize(R.dimen.navigation_exit_card_width);
            naviInfoWidth = ScreenUtils.dpToPx(320) - naviExitWidth - ScreenUtils.dpToPx(40);
            naviSameWidth = (naviInfoWidth + naviExitWidth) / 2;
            ViewGroup.LayoutParams layoutParams = naviInfoCard.getLayoutParams();
            layoutParams.width = naviInfoWidth;
            naviInfoCard.setLayoutParams(layoutParams);
            hideCard();
        });
    }

    @Override
    protected int onGetBubbleEndX() {
        // In landscape the bubble stops 8dp short of the landscape tab width; in portrait it ends
        // at x=0.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            return getResources()
                    .getDimensionPixelSize(R.dimen.tabWidthLandscape) - ScreenUtils.dpToPx(8);
        } else {
            return 0;
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Map state must travel with the activity state in both directions, so the view gets the
        // same bundles.
        customNaviView.onRestoredInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        customNaviView.onSavedInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
        L.e(STRINGTAG + " onPause");
        // Hides the voice button and pauses the map view; onResume reverses both.
        fabVoice.setViewVisibility(false);
        customNaviView.onPause();
    }

    @Override
    FabVoice getVoiceFAB() {
        return findViewById(R.id.fab_voice);
    }

    @Override
    void refreshTokenOk() {
        // After a successful token refresh the current context is posted again through
        // CustomContext.
        CustomContext.post(this);
    }

    @Override
    public ViewGroup getContainer() {
        return container;
    }

    @Override
    void refreshTokenFailed() {

    }

    @Override
    void setAllView() {
        customNaviView.setAllView();
    }

    @Override
    void setUiMode(String mode) {
        customNaviView.setMode(mode);
    }

    @Override
    void setStrategy(String strategy) {
        customNaviView.setStrategy(strategy);
    }

    @Override
    void registServiceSuccess() {

    }

    /**
     * Delivered on the main thread by EventBus with a Long payload. The number is kept in
     * phoneNumber so the permission result can still place the call after a request.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callPhone(Long phone) {
        L.e(" 打电话");
        phoneNumber = phone;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CALL);
        } else {
            PhoneUtils.realCall(this, String.valueOf(phone));
        }
    }

    private long phoneNumber;

    /**
     * Besides showing the voice button and both cards, this re-runs the lock animation, so every
     * show returns the cards to the locked layout.
     */
    private void showCard() {
        L.e(STRINGTAG + "      showCard");
        fabVoice.show();
        naviInfoCard.setVisibility(View.VISIBLE);
        exitCard.setVisibility(View.VISIBLE);
        doOnLockAnimation();
    }

    private void hideCard() {
        L.e(STRINGTAG + "     hideCard");
        fabVoice.hide();
        naviInfoCard.setVisibility(View.GONE);
        exitCard.setVisibility(View.GONE);
    }

    public boolean isNavigating() {
        return customNaviView.isNavigating();
    }


    private NaviController.NaviCallback naviCallback = new NaviController.NaviCallback() {

        @Override
        public void onCalculateFailed(int errorCode, String des) {
            Toast.makeText(NavigationActivity.this, des, Toast.LENGTH_SHORT).show();
            resultCode = RESULT_NAVIGATION_FAILED;
            cancelProgressDialog();
            showErrorDialog(des);
        }

        @Override
        public void onCalculateSucceed() {
            cancelProgressDialog();
        }

        @Override
        public void onStart() {
            showCard();
            L.e(STRINGTAG + "   onStart ");
            updateState();
        }

        @Override
        public void onEnd() {
            clearMapData();
            exit();
        }

        @Override
        public void onCancel(final boolean fromVoice) {
            resultCode = RESULT_NAVIGATION_CANCEL;
            if (fromVoice) {
                clearMapData();
            }
            runOnUiThread(() -> NavigationActivity.this.onBackPressed());
        }

        @Override
        public void onNaviInfoUpdate(NaviInfo naviInfo) {
        }

        @Override
        public void onShowRouteChoose() {
        }
    };

    private CustomNaviView.RouteChooseCallback routeChooseCallback = new CustomNaviView.RouteChooseCallback() {
        @Override
        public void onRouteChooseCancel() {
            resultCode = RESULT_NAVIGATION_CANCEL;
            NavigationActivity.this.onBackPressed();
        }

        @Override
        public void onRouteChose(int routeChoose) {

        }
    };


    private CustomNaviView.SimpleNaviCallback simpleNaviCallback = new CustomNaviView.SimpleNaviCallback() {
        @Override
        public void onInitSucceed() {
            showCard();
            showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
            realStartNavigation();
        }

        @Override
        public void onUpdateInfo(NaviInfo naviInfo) {
            String text = MapStringFormatter
                    .formatTimeAndLengthSpan(NavigationActivity.this.getBaseContext(),
                            naviInfo.getPathRetainTime(), naviInfo.getPathRetainDistance());
            if (!TextUtils.isEmpty(text) && isMapLocked && !isCardAnimating && !isBackPressed) {
                latestNaviInfoString = text;
                L.e(STRINGTAG + "  text=" + text);
                if (tvNaviInfo.getMaxTextSize() != 18) {
                    tvNaviInfo.setMaxTextSize(18);
                }
                tvNaviInfo.setSpannableText(text);
            }
        }
    };

    private AMapNaviViewListener naviViewListener = new AMapNaviViewListener() {
        @Override
        public void onNaviSetting() {

        }

        @Override
        public void onNaviCancel() {

        }

        @Override
        public boolean onNaviBackClick() {
            return false;
        }

        @Override
        public void onNaviMapMode(int i) {

        }

        @Override
        public void onNaviTurnClick() {

        }

        @Override
        public void onNextRoadClick() {

        }

        @Override
        public void onScanViewButtonClick() {

        }

        @Override
        public void onLockMap(boolean b) {
            isMapLocked = b;
            if (isMapLocked) {
                doOnLockAnimation();
            } else if (!isBackPressed) {
                doOnUnlockAnimation();
            }
        }

        @Override
        public void onNaviViewLoaded() {

        }

        @Override
        public void onMapTypeChanged(int i) {

        }

        @Override
        public void onNaviViewShowMode(int i) {

        }
    };


    @Override
    public void onClick(View v) {
        // Voice button: network up and app state "CONNECTED" toggles talk after 250 ms; network up
        // but not connected plays the slow-network tip; no network shows the lost prompt.
        switch (v.getId()) {
            case R.id.fab_voice:
                if (NetUtils.isAvailable(this)) {
                    if (!CarApp.from(this).getState().equals("CONNECTED")) {
                        VoiceTipsUtils.play(this, VoiceTipsUtils.Type.NETWORK_SLOW);
                    } else {
                        handler.postDelayed(() -> EngineAction.toggleToTalk(NavigationActivity.this), 250L);
                    }
                } else {
                    showNetworkLostPrompt();
                }
                break;
            case R.id.navi_info_card:
                // The info card acts as "continue" only in the unlocked or back-pressed state, and
                // it re-locks the cards only if navigation is still running.
                if (!isMapLocked || isBackPressed) {
                    customNaviView.continueNavigation();
                    if (NaviController.isNavigating()) {
                        doOnLockAnimation();
                    }
                }
                break;
            case R.id.navi_exit_card:
                // In the locked layout the exit card behaves like back (first press only unlocks);
                // in the unlocked layout it stops navigation and exits directly.
                if (!doOnUnlockAnimation) {
                    this.onBackPressed();
                } else {
                    clearMapData();
                    exit();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        // Results are matched by permission name. The stored call is placed only when granted and
        // a positive number is pending; 0, the field default, means none.
        for (int index = 0; index < permissions.length; index++) {
            switch (permissions[index]) {
                case Manifest.permission.READ_PHONE_STATE:
                    boolean isGranted = grantResults[index] == PackageManager.PERMISSION_GRANTED;
                    if (isGranted && phoneNumber > 0)
                        PhoneUtils.realCall(this, String.valueOf(phoneNumber));
                    break;
            }
        }
    }

    public void onWakeUpByDevice() {
        // Same 250 ms delayed talk toggle as the voice button, but without the network or
        // connection checks.
        handler.postDelayed(() -> EngineAction.toggleToTalk(NavigationActivity.this), 250L);
    }

    @Override
    public void onBackPressed() {
        // Back is two-step only while navigating with the map locked. Example: a press at t=0
        // shows the unlocked layout; with no second press, the timer re-locks at t=5s. A second
        // press before that finds doOnUnlockAnimation set and exits.
        if (NaviController.isNavigating() && isMapLocked) {
            if (!doOnUnlockAnimation) {
                isBackPressed = true;
                doOnUnlockAnimation();
                // Clears earlier relock timers and any pending voice toggle before arming the new
                // 5-second relock.
                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(() -> {
                    if (isBackPressed && isMapLocked) {
                        doOnLockAnimation();
                        isBackPressed = false;
                    }
                }, 5000);
            } else {
                // Skips the stop and destroy calls if an earlier path already cleared navigation.
                if (!clearMapData) {
                    clearMapData();
                }
                exit();
            }
        } else {
            if (!clearMapData) {
                clearMapData();
            }
            exit();
        }
    }

    private void exit() {
        // An open route chooser forces CANCEL and sends no camera extra. The result is set before
        // the inherited back handling finishes the screen, and overridePendingTransition(0, 0)
        // removes the exit animation.
        Intent intent = new Intent();
        if (customNaviView.isRouteChoosing()) {
            this.resultCode = RESULT_NAVIGATION_CANCEL;
        } else {
            CameraPosition cameraPosition = MapController.getCameraPosition();
            if (cameraPosition != null) {
                intent.putExtra(EXTRA_CAMERA_POSITION, cameraPosition);
            }
        }
        updateState();
        setResult(resultCode, intent);
        super.onBackPressed();
        overridePendingTransition(0, 0);
    }

    @Override
    public void onVoiceStateChanged(String state) {
        super.onVoiceStateChanged(state);
        switch (state) {
            case "com.iflytek.cyber.action.VOICE_RECORDING":
                customNaviView.isNavigationCanVoice = false;
                break;
            case "com.iflytek.cyber.action.VOICE_SPEAKING":
                AMapNavi.setTtsPlaying(true);
                break;
            case "com.iflytek.cyber.action.VOICE_STOPPED":
                AMapNavi.setTtsPlaying(false);
                customNaviView.isNavigationCanVoice = true;
                break;
        }
    }

    @Override
    void setZoom(float level) {
        customNaviView.setZoomLevel(level);
        customNaviView.postDelayed(() -> CustomContext.post(NavigationActivity.this), 2000);
    }

    /**
     * The local broadcast carries no extras, so receivers must query the navigation state
     * themselves.
     */
    private void updateState() {
        Intent intent = new Intent("ACTION_UPDATE_NAVIGATION_STATE");
        LocalBroadcastManager.getInstance(NavigationActivity.this).sendBroadcast(intent);
    }

    /**
     * Stops guidance before destroying the navigation controller and records this in the
     * clearMapData flag.
     */
    private void clearMapData() {
        L.e(STRINGTAG + "      clearMapData");
        clearMapData = true;
        NaviController.stopNavigation();
        NaviController.destroy();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        L.e(STRINGTAG + "  导航 onDestroy");
        customNaviView.onDestroy();
        NaviController.destroy();
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (navigationToken != null) {
            L.e("发送导航结束指令");
            NavigationPost.endNavigation(this, navigationToken);
            EngineAction.stopNaviTts(this);
        }
        BubbleBuilder.clean();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.e("  导航   onResume");
        fabVoice.setViewVisibility(true);
        customNaviView.onResume();
        fabVoice.setBackground(R.drawable.fab_toggle);
        showCard();
    }

    private void cancelProgressDialog() {
        // Null-safe, and it always drops the reference so the next show creates a new dialog.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

    private void showProgressDialog(final String title, final String message) {
        // Runs on the UI thread because it can be reached from route callbacks; each call builds a
        // new dialog.
        runOnUiThread(() -> {
            progressDialog = new ProgressDialog(NavigationActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setTitle(title);
            progressDialog.show();
        });
    }

    private void showErrorDialog(String message) {
        // The first five failures retry automatically after 250 ms; the sixth shows the dialog and
        // resets the counter, so a manual retry gets another five automatic attempts.
        if (retryCount < 5) {
            L.e("重试");
            retryCount++;
            showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
            container.postDelayed(this::realStartNavigation, 250L);
        } else {
            retryCount = 0;
            new AlertDialog.Builder(this).setTitle(R.string.navi_calculate).setMessage(message).setPositiveButton(R.string.retry, (dialog, which) -> {
                dialog.dismiss();
                showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
                container.postDelayed(this::realStartNavigation, 250L);
            }).setNegativeButton(R.string.exit, (dialog, which) -> {
                resultCode = RESULT_NAVIGATION_CANCEL;
                super.onBackPressed();
                updateState();
                overridePendingTransition(0, 0);
                NaviController.destroy();
            }).show();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void realStartNavigation() {
        customNaviView.hideNaviInfoView();
        // Without a start item the route starts at the current fix, as CustomNaviView does.
        if (startPoiItem == null) {
            // No location fix reports failure code -1 through naviCallback, which feeds the retry
            // flow in showErrorDialog.
            Location myLocation = MapController.getMyLocation();
            if (myLocation == null) {
                naviCallback.onCalculateFailed(-1, getString(R.string.cannot_location));
                return;
            }
            // The built start item is stored in the field, so later retries reuse this position
            // instead of fixing again.
            startPoiItem = new PoiItem("", new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()),
                    getString(R.string.my_position), "");
        }
        L.e("导航起始位置：" + startPoiItem.getLatLonPoint().getLatitude() + "," + startPoiItem.getLatLonPoint().getLongitude());
        L.e("导航终点位置：" + endPoiItem.getLatLonPoint().getLatitude() + "," + endPoiItem.getLatLonPoint().getLongitude());
        // Guidance starts directly if requested by the intent or already running; otherwise the
        // route chooser decides.
        if (startDirect || customNaviView.isNavigating()) {
            NaviController.startNavigation(startPoiItem, endPoiItem);
        } else {
            customNaviView.openRouteChooseView(startPoiItem, endPoiItem);
        }
    }


    private void doOnLockAnimation() {
        // Animates from 1 to 0, shrinking the cards from the shared width back to their own widths
        // over 200 ms. The exit label changes at once; text colour and latest info return at end
        // or cancel.
        doOnUnlockAnimation = false;
        tvExitNavi.setText(R.string.end);
        ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.0f);
        animator.addUpdateListener(animatorUpdateListener);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isCardAnimating = true;
            }

            @Override
            public void onAnimationEnd(final Animator animation) {
                L.e(" 动画结束时");
                tvNaviInfo.setTextColor(getResources().getColor(R.color.black_87));

                if (!TextUtils.isEmpty(latestNaviInfoString)) {
                    L.e(" latestNaviInfoString   " + latestNaviInfoString);
                    tvNaviInfo.setSpannableText(latestNaviInfoString);
                }

                isCardAnimating = false;
                // Ending the lock animation also ends any back-press state, so a later back press
                // starts the two-step sequence again.
                isBackPressed = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                L.e(" 动画取消时");
                tvNaviInfo.setTextColor(getResources().getColor(R.color.black_87));
                if (!TextUtils.isEmpty(latestNaviInfoString)) {
                    tvNaviInfo.setSpannableText(latestNaviInfoString);
                }
                isCardAnimating = false;
                isBackPressed = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    private void doOnUnlockAnimation() {
        // Animates from 0 to 1 toward the shared width. The info card shows the blue continue
        // prompt at max size 16 immediately, while the exit label changes only at end or cancel.
        doOnUnlockAnimation = true;
        TextView tvExitNavi = findViewById(R.id.tv_navi_exit);
        if (tvNaviInfo.getMaxTextSize() != 16) {
            tvNaviInfo.setMaxTextSize(16);
        }
        tvNaviInfo.setTextColor(getResources().getColor(R.color.blue_a200));
        tvNaviInfo.setSpannableText(getString(R.string.continue_navi));
        ValueAnimator animator = ValueAnimator.ofFloat(0.0f, 1.0f);
        animator.addUpdateListener(animatorUpdateListener);
        animator.setDuration(200);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                isCardAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                tvExitNavi.setText(R.string.end_navi);
                isCardAnimating = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                tvExitNavi.setText(R.string.end_navi);
                isCardAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();
    }

    /**
     * Shared by both animations, so each frame recomputes the layout of both cards from the
     * animated value.
     */
    private ValueAnimator.AnimatorUpdateListener animatorUpdateListener = animation -> setCardLayout((float) animation.getAnimatedValue());

    private void setCardLayout(float animatedValue) {
        CardView naviInfoCard = findViewById(R.id.navi_info_card);
        CardView naviExitCard = findViewById(R.id.navi_exit_card);
        int naviSameWidth = this.naviSameWidth;
        int naviInfoWidth = this.naviInfoWidth;
        int naviExitWidth = this.naviExitWidth;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            FrameLayout.LayoutParams layoutParamsExitCard = (FrameLayout.LayoutParams) naviExitCard
                    .getLayoutParams();
            // Linear blend: own width plus (shared width minus own width) times the value. With
            // 480, 80 and shared 280, a value of 0.5 gives exit 180 and info 380.
            layoutParamsExitCard.width = (int) (naviExitWidth + (naviSameWidth - naviExitWidth)
                * animatedValue);
            naviExitCard.setLayoutParams(layoutParamsExitCard);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) naviInfoCard
                    .getLayoutParams();
            layoutParams.width = (int) (naviInfoWidth + (naviSameWidth - naviInfoWidth)
                * animatedValue);
            // The info card's right margin is the exit card's current width plus 20dp, keeping it
            // just left of the exit card as that grows.
            layoutParams.rightMargin = layoutParamsExitCard.width + ScreenUtils.dpToPx(20);
            naviInfoCard.setLayoutParams(layoutParams);
        } else {
            FrameLayout.LayoutParams layoutParamsExitCard = (FrameLayout.LayoutParams) naviExitCard
                    .getLayoutParams();
            layoutParamsExitCard.width = (int) (naviExitWidth + (naviSameWidth - naviExitWidth)
                * animatedValue);
            naviExitCard.setLayoutParams(layoutParamsExitCard);

            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) naviInfoCard
                    .getLayoutParams();
            // Portrait subtracts a further 40 raw pixels, not dp, from the info card's width.
            layoutParams.width = (int) (naviInfoWidth + (naviSameWidth - naviInfoWidth)
                * animatedValue - 40);
            layoutParams.rightMargin = layoutParamsExitCard.width + ScreenUtils.dpToPx(20);
            naviInfoCard.setLayoutParams(layoutParams);
        }
    }

}
