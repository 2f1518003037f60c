/*
 * Runs the turn-by-turn driving screen on the AMap navigation SDK. onCreate binds views and
 * listeners in init, then initMapView sets the map options and either starts navigation for a
 * known route id or asks RealNaviController to calculate one. SimpleNaviListener passes SDK events
 * to the callbacks here. They update the next-turn banner, the traffic bar and the junction image,
 * and send spoken guidance to the TTS engine. The voice hooks inherited from VoiceBaseActivity
 * (setZoom, setAllView, setUiMode, setStrategy) map commands onto the same view options. exit
 * stops navigation and closes the screen, and a configuration change rebuilds the whole layout and
 * runs init and initMapView again.
 */
package com.iflytek.cyber.car.ui.activity;

import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.navi.AMapNavi;
import com.amap.api.navi.AMapNaviView;
import com.amap.api.navi.AMapNaviViewOptions;
import com.amap.api.navi.enums.SoundQuality;
import com.amap.api.navi.model.AMapNaviCross;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.view.DriveWayView;
import com.amap.api.navi.view.TrafficProgressBar;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.navi.NaviConstant;
import com.iflytek.cyber.car.navi.NaviConstantHelper;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.navi.SimpleNaviListener;
import com.iflytek.cyber.car.observer.custom.CustomContext;
import com.iflytek.cyber.car.observer.custom.navigation.post.NavigationPost;
import com.iflytek.cyber.car.observer.dialog.DialogState;
import com.iflytek.cyber.car.ui.view.FabToggle;
import com.iflytek.cyber.car.ui.view.FabVoice;
import com.iflytek.cyber.car.ui.view.NaviInfoView;
import com.iflytek.cyber.car.ui.view.NavigationSettingDialog;
import com.iflytek.cyber.car.ui.view.WindowInsetsRelativeLayout;
import com.iflytek.cyber.car.util.ImageUtils;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 真实导航界面
 */
public class RealNavigationActivity extends VoiceBaseActivity
        implements NaviInfoView.OnNaviInfoCardClickListener, View.OnClickListener, NavigationSettingDialog.OnNavigationFinishedListener,
        SimpleNaviListener.OnSimpleNaviListener, RealNaviController.NaviControl {

    /**
     * 计算路线时的错误重试次数限制
     */
    private static final int RETRY_LIMIT = 5;
    /**
     * 底部布局中的继续导航按钮和正在导航/拥堵时的提示文本
     */
    private NaviInfoView naviInfoView;
    /**
     * 缩略图 imageView 和下一路口距离text
     */
    private RelativeLayout nextRoadLayout;
    /**
     * Next-turn icon, chosen from the SDK icon type in updateNaviInfo.
     */
    private ImageView nextImage;
    private TextView nextPositionText;
    /**
     * Junction close-up image. onShowCross fades it in and hideCross fades it out.
     */
    private ImageView crossImage;
    /**
     * 下一路况的名称
     */
    private TextView nextRoadText;
    /**
     * 全览按钮
     */
    private Button overviewBtn;
    /**
     * 路况条和下一路况提示banner的container
     */
    private WindowInsetsRelativeLayout container;
    /**
     * 导航设置入口FAB，点击弹出导航设置项dialog
     */
    private FabToggle settingBtn;
    /**
     * 导航设置项dialog
     */
    private NavigationSettingDialog settingDialog;
    /**
     * 语音入口FAB
     */
    private FabVoice fabVoice;
    /**
     * 车道线view
     */
    private DriveWayView driveWayView;


    /**
     * 路况条
     */
    private TrafficProgressBar trafficBar;

    /**
     * 导航显示view
     */
    public AMapNaviView naviView;

    /**
     * 导航manager
     */
    private AMapNavi aMapNavi;
    /**
     * 导航监听器
     */
    private SimpleNaviListener simpleNaviListener;

    /**
     * 进度dialog
     */
    private ProgressDialog progressDialog;

    /**
     * 计算线路错误重试次数
     */
    private int retryCount = 0;

    /**
     * 线路id
     */
    private int routeId = 0;

    /**
     * Last bundle seen in onCreate, onSaveInstanceState or onRestoreInstanceState.
     * onConfigurationChanged hands it to the rebuilt naviView.
     */
    private Bundle savedInstanceState;

    /**
     * Latest remaining time and distance text. It is cached even while the info card shows
     * buttons, so onContinueBtnClick can restore it.
     */
    private String lastNaviInfoStr;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        // A transparent window format is set before the layout is inflated, as the map view
        // surface is drawn inside this window.
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        setContentView(R.layout.activity_real_navi);
        this.savedInstanceState = savedInstanceState;
        // init must run first, because naviView is only assigned there.
        init();
        naviView.onCreate(savedInstanceState);

        //初始化底图
        initMapView();
    }

    /**
     * Looks up every view again and creates a fresh SimpleNaviListener. onConfigurationChanged
     * calls it again after inflating a new layout, so all view fields must be read here and
     * nowhere else.
     */
    private void init() {
        container = findViewById(R.id.container);
        naviView = findViewById(R.id.map_navi);
        crossImage = findViewById(R.id.image_cross);
        nextImage = findViewById(R.id.image_next);
        nextPositionText = findViewById(R.id.text_next_position);
        nextRoadText = findViewById(R.id.text_next_road);
        trafficBar = findViewById(R.id.bar_traffic);
        overviewBtn = findViewById(R.id.btn_overview);
        settingBtn = findViewById(R.id.btn_setting);
        driveWayView = findViewById(R.id.view_drive_way);
        naviInfoView = findViewById(R.id.view_navi_info);
        fabVoice = findViewById(R.id.fab_voice);
        nextRoadLayout = findViewById(R.id.layout_next_road);

        aMapNavi = AMapNavi.getInstance(getApplicationContext());
        simpleNaviListener = new SimpleNaviListener(this);

        naviInfoView.setListener(this);
        fabVoice.setOnClickListener(this);
        settingBtn.setOnClickListener(this);
        overviewBtn.setOnClickListener(this);
    }

    /**
     * 初始化底图
     */
    private void initMapView() {
        // The built-in voice is turned off. Spoken guidance comes through onGetNavigationText and
        // goes to EngineAction instead.
        aMapNavi.setUseInnerVoice(false, true);
        aMapNavi.setSoundQuality(SoundQuality.High_Quality);
        aMapNavi.setBroadcastMode(1);
        aMapNavi.addAMapNaviListener(simpleNaviListener);

        AMapNaviViewOptions viewOptions = naviView.getViewOptions();

        viewOptions.setAutoDrawRoute(true);
        viewOptions.setTrafficBarEnabled(false);
        viewOptions.setLayoutVisible(false);
        viewOptions.setAfterRouteAutoGray(true);
        viewOptions.setTrafficLine(true);
        // setElectricEye below overrides this value with the stored "electronic_eye" preference.
        viewOptions.setCameraInfoUpdateEnabled(true);

        // 车标
        viewOptions.setCarBitmap(ImageUtils.fromDrawableResource(this, R.drawable.ic_car));
        // 自定义4个角
        viewOptions.setFourCornersBitmap(ImageUtils.fromDrawableResource(this, R.drawable.ic_four_corner));
        // 导航途中自动锁车锁地图（核心功能）
        viewOptions.setAutoLockCar(true);
        // 导航时不自动修改地图比例尺
        viewOptions.setAutoChangeZoom(false);

        viewOptions.setNaviArrowVisible(false);

        naviView.setViewOptions(viewOptions);

        setElectricEye();

        setUiMode();

        setCrossLocation();

        setNavigationMode();

        // Lane guidance is drawn in the layout's own DriveWayView, not in the SDK's default
        // layout, which is hidden above.
        naviView.setLazyDriveWayView(driveWayView);

        RealNaviController.get().init(naviView,
                getIntent().getParcelableExtra("startPoi"),
                getIntent().getParcelableExtra("endPoi"));
        RealNaviController.get().setControl(this);

        // routeId stays 0 until a route is known. After a configuration change it keeps the id
        // already chosen, so the screen does not recalculate.
        if (routeId == 0) {
            routeId = getIntent().getIntExtra("routeChooseId", 0);
        }

        // No route id means a route has to be planned first. onCalculateRouteSuccess then starts
        // navigation. Otherwise navigation starts at once on the given route.
        if (routeId == 0) {
            RealNaviController.get().calculate(RealNavigationActivity.this);
            showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
        } else {
            startNavi();
        }
    }

    public void setElectricEye() {
        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
        viewOptions.setCameraInfoUpdateEnabled(
                PreferenceManager.from(this).getBoolean("electronic_eye", true));
        naviView.setViewOptions(viewOptions);
    }

    /**
     * 设置路口放大图的显示位置
     */
    public void setCrossLocation() {
        // Deferred with post so the options are applied after the view has handled its pending
        // work. The first rect is pinned to the bottom-left corner with the configured cross width
        // and height. The second spans the screen width less 16dp on each side, starting 156dp
        // from the top.
        naviView.post(() -> {
            AMapNaviViewOptions viewOptions = naviView.getViewOptions();
            viewOptions.setCrossLocation(new Rect(0,
                    ScreenUtils.getHeight(this) - getResources().getDimensionPixelSize(R.dimen.navigation_cross_display_height),
                    getResources().getDimensionPixelSize(R.dimen.navigation_cross_display_width),
                    ScreenUtils.getHeight(this)), new Rect(
                    ScreenUtils.dpToPx(16),
                    ScreenUtils.dpToPx(156),
                    ScreenUtils.getWidth(this) - ScreenUtils.dpToPx(16),
                    ScreenUtils.dpToPx(156) + getResources().getDimensionPixelSize(R.dimen.navigation_cross_display_height)));
            naviView.setViewOptions(viewOptions);
        });
    }

    public void setNavigationMode() {
        // Only "0" and "1" are mapped. Any other stored value leaves the view's current navigation
        // mode as it is.
        String navi_mode = PreferenceManager.getString(this, "navigation_mode", "0");
        if (navi_mode.equals("0")) {
            naviView.setNaviMode(0);
        } else if (navi_mode.equals("1")) {
            naviView.setNaviMode(1);
        }

    }

    /**
     * 设置UI
     */
    public void setUiMode() {
        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
        String navi_night = PreferenceManager.getString(this, "navigation_night", "navi_motion");
        // Fixed modes turn automatic night mode off. An unknown value leaves the options as they were.
        if ("navi_motion".equals(navi_night)) {
            viewOptions.setAutoNaviViewNightMode(true);
        } else if ("navi_daytime".equals(navi_night)) {
            viewOptions.setAutoNaviViewNightMode(false);
            viewOptions.setNaviNight(false);
        } else if ("navi_night".equals(navi_night)) {
            viewOptions.setAutoNaviViewNightMode(false);
            viewOptions.setNaviNight(true);
        }
        naviView.setViewOptions(viewOptions);
    }

    private void showBottomDialog() {
        //初始化dialog
        settingDialog = new NavigationSettingDialog(this, R.style.BottomDialog);
        // Gravity and animation are set before show. Width and height are set after show, because
        // the window attributes are applied to the shown window.
        settingDialog.getWindow().setGravity(Gravity.BOTTOM);
        settingDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        settingDialog.setOnNavigationFinishedListener(this);
        //展示dialog
        settingDialog.show();
        //设置dialog的高度和布局参数，让其位于屏幕底部
        WindowManager.LayoutParams attributes = settingDialog.getWindow().getAttributes();
        attributes.width = ViewGroup.LayoutParams.MATCH_PARENT;
        int orientation = getResources().getConfiguration().orientation;
        // In portrait the dialog is fixed at 460dp tall. In landscape it keeps the height its
        // layout gives it.
        if (orientation != Configuration.ORIENTATION_LANDSCAPE) {
            attributes.height = ScreenUtils.dpToPx(460);
        }
        settingDialog.getWindow().setAttributes(attributes);
    }

    private void dismissBottomDialog(){
        settingDialog.dismiss();
    }

    /**
     * The bar is filled only when the headset checker reports the "drive" type, and hidden
     * otherwise. It needs a current navigation path, since its total length and traffic statuses
     * are read without a null check. Colours are ARGB and fully opaque.
     */
    private void updateTrafficBar(NaviInfo naviinfo) {
        AMapNaviPath mAMapNaviPath = AMapNavi.getInstance(this).getNaviPath();
        String naviType = HeadsetChecker.get().getNaviType();
        if (naviType.equals("drive")) {
            trafficBar.setUnknownTrafficColor(0xFF0191F7);
            trafficBar.setSmoothTrafficColor(0xFF35B000);
            trafficBar.setSlowTrafficColor(0xFFFFCC00);
            trafficBar.setJamTrafficColor(0xFFDF0100);
            trafficBar.setVeryJamTrafficColor(0xFF8D0E0B);
            trafficBar.update(mAMapNaviPath.getAllLength(), naviinfo.getPathRetainDistance(), mAMapNaviPath.getTrafficStatuses());
            trafficBar.setVisibility(View.VISIBLE);
        } else {
            trafficBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pending timer that leaves overview automatically. It is replaced each time overview is
     * entered.
     */
    private Runnable overviewRunnable;

    /**
     * Toggles the button: in overview it returns to the locked car view, otherwise it enters
     * overview.
     */
    private void clickOverviewBtn(){
        if (naviView.isRouteOverviewNow()) {
            recoverLock();
        } else {
            setOverview();
        }
    }

    /**
     * 点击全览按钮后，设置全览model 更改全览按钮的背景
     */
    private void setOverview() {
        runOnUiThread(() -> {
            AMapNaviViewOptions viewOptions = naviView.getViewOptions();
            viewOptions.setAutoLockCar(false);//关闭锁车 不然无法进入全览
            naviView.setViewOptions(viewOptions);

            nextRoadLayout.setVisibility(View.INVISIBLE);
            overviewBtn.setBackgroundResource(R.drawable.ic_cancel_overview);

            // Any earlier timer is cancelled before a new one is created, so only one automatic
            // return is pending. The new one fires after 12000 ms, which is 12 seconds, and only
            // acts if the view is still in overview.
            overviewBtn.removeCallbacks(overviewRunnable);
            naviView.displayOverview();
            overviewRunnable = () -> {
                if (naviView.isRouteOverviewNow()) {
                    recoverLock();
                }
            };
            overviewBtn.postDelayed(overviewRunnable, 12000);
        });
    }

    /**
     * 从全览模式中恢复
     */
    private void recoverLock() {
        // Undoes setOverview: locks the car again, shows the next-road banner and restores the
        // overview icon.
        AMapNaviViewOptions viewOptions = naviView.getViewOptions();
        viewOptions.setAutoLockCar(true);//恢复锁车
        naviView.setViewOptions(viewOptions);
        nextRoadLayout.setVisibility(View.VISIBLE);
        overviewBtn.setBackgroundResource(R.drawable.ic_overview);
        naviView.recoverLockMode();
    }

    /**
     * 更新导航信息
     */
    private void updateNaviInfo(NaviInfo naviInfo) {
        String timeAndLength = NaviUtils.formatTimeAndLengthSpan(getBaseContext(), naviInfo.getPathRetainTime(),naviInfo.getPathRetainDistance());
        lastNaviInfoStr = timeAndLength;
        // The card text changes only in INFO state. In button mode the value is still cached in
        // lastNaviInfoStr.
        if (!TextUtils.isEmpty(timeAndLength) && naviInfoView.getState() == NaviInfoView.ModeState.INFO) {
            naviInfoView.setNaviInfo(timeAndLength);
        }

        int iconType = naviInfo.getIconType();
        // -1 is the default for an icon type with no drawable. In that case the previous turn
        // image stays.
        int id = NaviConstantHelper.getNextTurnIconArray().get(iconType, -1);
        if (id != -1) {
            nextImage.setImageResource(id);
        }
        nextPositionText.setText(NaviUtils.formatLength(this, naviInfo.getCurStepRetainDistance()));
        nextRoadText.setText(naviInfo.getNextRoadName());
    }

    @Override
    void setZoom(float zoom) {
        AMap map = naviView.getMap();
        map.moveCamera(CameraUpdateFactory.zoomTo(zoom));
        L.e("当前缩放等级"+zoom);
        // Two seconds after zooming, the map state is posted again through CustomContext, giving
        // the camera time to settle.
        naviView.postDelayed(() -> CustomContext.post(RealNavigationActivity.this, naviView), 2000);
    }

    @Override
    void setAllView() {
        // Goes through onClick, so a voice request toggles overview in the same way a tap does.
        overviewBtn.callOnClick();
    }

    @Override
    void setUiMode(String mode) {
        // "day" and "night" are stored as the settings values. Any other mode leaves the stored
        // preference as it is, which is then re-applied.
        if ("day".equals(mode)) {
            PreferenceManager.putString(this, "navigation_night", "navi_daytime");
        } else if ("night".equals(mode)) {
            PreferenceManager.putString(this, "navigation_night", "navi_night");
        }
        setUiMode();
    }

    @Override
    void setStrategy(String strategyStr) {
        // The strategy is stored first, because reCalculate plans the route after the preference
        // has been saved.
        NaviUtils.setPreferenceStrategy(this, strategyStr);
        RealNaviController.get().reCalculate(this);
    }

    @Override
    public void onContinueBtnClick() {
        CustomContext.post(this, naviView);
        //把导航信息恢复  隐藏其他按钮
        naviInfoView.setInfoMode(lastNaviInfoStr);
        //恢复精度
        float zoom = naviView.getMap().getCameraPosition().zoom;

        // The lock zoom is at least 16, otherwise the current zoom rounded. For example 14.2
        // becomes 16 and 17.6 becomes 18.
        if (zoom < 16) {
            naviView.setLockZoom(16);
        } else if (zoom >= 16) {
            int round = Math.round(zoom);
            naviView.setLockZoom(round);
        }

        naviView.recoverLockMode();

    }

    @Override
    public void onExitBtnClick() {
        onBackPressed();
    }

    /**
     * The first back press in INFO state only switches the card to its button mode, where continue
     * and exit appear. A back press in button mode ends navigation.
     */
    @Override
    public void onBackPressed() {
        if (naviInfoView.getState() == NaviInfoView.ModeState.INFO) {
            naviInfoView.setBtnMode();
        } else {
            // 结束导航
            RealNaviController.get().stopNavigation();
            RealNaviController.get().destroy();
            exit();
        }
    }

    @Override
    public void onClick(View view) {
        if (view == settingBtn){
            showBottomDialog();
        }else if (view == overviewBtn){
            clickOverviewBtn();
        }else if (view == fabVoice){
            onWakeUpByDevice();
        }
    }

    @Override
    public void onSettingFinish(boolean isResetRoute, boolean isUIChange, boolean isModeChanged) {
        dismissBottomDialog();
        if (isResetRoute){//在setting中，用户修改了一些信息，需要重新计算路线走向
            RealNaviController.get().reCalculate(RealNavigationActivity.this);
            runOnUiThread(() -> Toast.makeText(RealNavigationActivity.this, "重新规划路线", Toast.LENGTH_LONG).show());
        }
        if (isUIChange){
            AMapNaviViewOptions viewOptions = naviView.getViewOptions();
            String navi_night = PreferenceManager.getString(this, "navigation_night", "navi_motion");
            // Unlike setUiMode(), the automatic mode here also clears the forced night flag.
            if ("navi_motion".equals(navi_night)) {
                viewOptions.setAutoNaviViewNightMode(true);
                viewOptions.setNaviNight(false);
            } else if ("navi_daytime".equals(navi_night)) {
                viewOptions.setAutoNaviViewNightMode(false);
                viewOptions.setNaviNight(false);
            } else if ("navi_night".equals(navi_night)) {
                viewOptions.setAutoNaviViewNightMode(false);
                viewOptions.setNaviNight(true);
            }
            naviView.setViewOptions(viewOptions);
        }
        if (isModeChanged){
            AudioModeController.setModeByPreference(this);
        }
    }

    @Override
    public void onCalculateRouteSuccess(int[] arg0) {
        cancelProgressDialog();
        CustomContext.post(RealNavigationActivity.this, naviView);
        routeId = arg0[0];
        aMapNavi.selectRouteId(routeId);
        AMapNaviPath naviPath = aMapNavi.getNaviPath();
        if(naviPath == null){
            return;
        }
        AMap map = naviView.getMap();
        // The camera is moved to the route's start point at zoom 18 before guidance begins.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(naviPath.getStartPoint().getLatitude(),
                naviPath.getStartPoint().getLongitude()), 18);
        map.moveCamera(cameraUpdate);

        startNavi();
    }

    private void startNavi() {
        // 1：真实GPS导航，2：模拟导航
        int simulateType;
        // With "emulator_enable" on, the type is 2 and the emulator runs at "emulator_speed",
        // which defaults to 40. Otherwise real GPS is used.
        if (PreferenceManager.from(this).getBoolean("emulator_enable", false)) {
            simulateType = 2;
        } else {
            simulateType = 1;
        }

        if (simulateType == 2) {
            int speed = PreferenceManager.from(this).getInt("emulator_speed", 40);
            aMapNavi.setEmulatorNaviSpeed(speed);
        }
        aMapNavi.startNavi(simulateType);
    }

    @Override
    public void onShowCross(AMapNaviCross arg0) {
        L.e("展示缩略图");
        crossImage.setImageBitmap(arg0.getBitmap());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(100);
        crossImage.startAnimation(alphaAnimation);
        crossImage.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideCross() {
        L.e("关闭放大图");
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(200);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                crossImage.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        crossImage.startAnimation(alphaAnimation);
    }

    @Override
    public void onLocationChange(AMapNaviLocation location) {
        RealNaviController.get().setCurrentLocation(location);
    }

    /**
     * Double commas in the SDK text are collapsed to one before it is spoken.
     */
    @Override
    public void onGetNavigationText(int type, String text) {
        StringBuffer sb = new StringBuffer();
        String replace = text.replace(",,", ",");
        sb.append(replace);

        //判断此时是否 可以播报
        if (!RealNaviController.get().isReport()||state != DialogState.IDLE ||
                PhoneUtils.isTelephonyCalling(RealNavigationActivity.this)) {
            return;
        }
        L.e("播放语音:"+replace);
        CustomContext.post(RealNavigationActivity.this, naviView);
        EngineAction.sendNaviTts(RealNavigationActivity.this, replace);
    }

    @Override
    public void onEndEmulatorNavi() {
        exit();
    }

    @Override
    public void onArriveDestination() {
        exit();
    }

    @Override
    public void onCalculateRouteFailure(int arg0) {
        // The raw error code is shown as a toast, followed by the readable message from the retry
        // logic.
        Toast.makeText(this, String.valueOf(arg0), Toast.LENGTH_SHORT).show();
        cancelProgressDialog();
        showErrorDialog(NaviConstantHelper.getErrorText(arg0));
    }

    @Override
    public void onReCalculateRouteForYaw() {
        // Rerouting for being off route or for a traffic jam only moves the controller's start
        // point to the current position.
        RealNaviController.get().changeStartPoiItem(this);
    }

    @Override
    public void onReCalculateRouteForTrafficJam() {
        RealNaviController.get().changeStartPoiItem(this);
    }

    @Override
    public void onNaviInfoUpdate(NaviInfo info) {
        // The controller gets the latest info before the screen is refreshed.
        RealNaviController.get().setCurrentInfo(info);
        updateNaviInfo(info);
        updateTrafficBar(info);

    }

    @Override
    protected int onGetBubbleEndX() {
        // In landscape the bubble ends 8dp short of the tab width. In portrait it ends at 0.
        int orientation = getResources().getConfiguration().orientation;
        return orientation == Configuration.ORIENTATION_LANDSCAPE
                ? getResources().getDimensionPixelSize(R.dimen.tabWidthLandscape) -
                ScreenUtils.dpToPx(8) : 0;
    }

    @Override
    void registServiceSuccess() {

    }

    /**
     * Safe to call when no dialog exists. The reference is always cleared, so a later show starts
     * from a new dialog.
     */
    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        progressDialog = null;
    }

    private void showProgressDialog(String title, String message) {
        // Runs on the UI thread and closes any open dialog first, so at most one progress dialog
        // is shown.
        runOnUiThread(() -> {
            cancelProgressDialog();
            progressDialog = new ProgressDialog(RealNavigationActivity.this);
            progressDialog.setMessage(message);
            progressDialog.setTitle(title);
            progressDialog.show();
        });
    }

    private void showErrorDialog(String arg0) {
        // Retries are automatic until retryCount reaches 5. The sixth failure since the count was
        // last reset shows a dialog instead and sets the count back to 0. That dialog lets the
        // user retry or leave. retryCount is not reset on success.
        if (retryCount < RETRY_LIMIT) {
            L.e("重试");
            retryCount++;
            showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
            RealNaviController.get().calculate(RealNavigationActivity.this);
        } else {
            retryCount = 0;
            new AlertDialog.Builder(RealNavigationActivity.this).setTitle(R.string.navi_calculate).setMessage(arg0).setPositiveButton(R.string.retry, (dialog, which) -> {
                dialog.dismiss();
                showProgressDialog(getString(R.string.calculate_route), getString(R.string.calculating_route));
                RealNaviController.get().calculate(RealNavigationActivity.this);
            }).setNegativeButton(R.string.exit, (dialog, which) ->
                    exit()).show();
        }
    }

    /**
     * Calls super.onBackPressed directly, so the activity finishes without going through this
     * class's back-press handling.
     */
    private void exit() {
        AMapNavi.getInstance(this).stopNavi();
        RealNaviController.get().destroy();
        super.onBackPressed();
    }

    @Override
    void refreshTokenOk() {
        CustomContext.post(RealNavigationActivity.this, naviView);
        L.e("启动录音：刷新成功");
        // Recording starts whether the token refresh succeeded or failed. Only the success path
        // also posts the map state.
        mEngineService.startAudio();
    }

    @Override
    void refreshTokenFailed() {
        L.e("启动录音：刷新失败");
        mEngineService.startAudio();
    }

    @Override
    FabVoice getVoiceFAB() {
        return findViewById(R.id.fab_voice);
    }

    @Override
    ViewGroup getContainer() {
        return container;
    }

    @Override
    protected void onResume() {
        super.onResume();
        naviView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        naviView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        L.e("onSaveInstanceState");
        super.onSaveInstanceState(outState);
        // The saved bundle is kept so a later configuration change can rebuild the map view from
        // it.
        this.savedInstanceState = outState;
        naviView.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        naviView.onDestroy();
        aMapNavi.removeAMapNaviListener(simpleNaviListener);
        aMapNavi.destroy();
        RealNaviController.get().destroy();
        // The end-of-navigation message and the TTS stop are sent only when a navigation token
        // exists.
        if (navigationToken != null) {
            L.e("发送导航结束指令");
            NavigationPost.endNavigation(this, navigationToken);
            EngineAction.stopNaviTts(this);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // 配置变化时重建界面
        ImmersionBarUtils.setLightStatusBar(getWindow());
        getWindow().setFormat(PixelFormat.TRANSPARENT);
        // The old map view is destroyed and its listener removed before the new layout is
        // inflated. Without that, the old listener would keep receiving SDK events alongside the
        // new one that init creates.
        naviView.onDestroy();
        aMapNavi.removeAMapNaviListener(simpleNaviListener);
        setContentView(R.layout.activity_real_navi);
        getBubbleBuilder().destroy();
        init();
        naviView.onCreate(savedInstanceState);
        initMapView();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        this.savedInstanceState = savedInstanceState;
    }

    @Override
    public void onExit() {
        exit();
    }
}
