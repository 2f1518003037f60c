/*
 * Base screen for voice interaction. It binds to EngineService when created, and once the binder
 * arrives it builds a list of observers and registers each with the service. Those observers turn
 * engine events into UI changes: the voice button and speech bubble, action bubbles, progress
 * dialogs, brightness, calls and navigation. Audio capture follows the lifecycle: a delayed start
 * on resume, a stop on pause, and observer removal on destroy. EventBus delivery of call requests
 * is active only between onStart and onStop. Subclasses supply the bubble container, the voice
 * button and hooks for map, token and view changes.
 */
package com.iflytek.cyber.car.ui.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.amap.api.maps.AMap;
import com.amap.api.navi.model.NaviLatLng;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.RecentCallHelper;
import com.iflytek.cyber.car.database.entity.RecentCall;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.device.phone.PhoneUtils;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.model.map.PoiData;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.observer.auth.AuthObserver;
import com.iflytek.cyber.car.observer.auth.ConnectionObserver;
import com.iflytek.cyber.car.observer.auth.ReconnectObserver;
import com.iflytek.cyber.car.observer.custom.map.MapObserver;
import com.iflytek.cyber.car.observer.custom.navigation.NavigationObserver;
import com.iflytek.cyber.car.observer.custom.navigation.post.NavigationPost;
import com.iflytek.cyber.car.observer.custom.permission.PermissionObserver;
import com.iflytek.cyber.car.observer.custom.phone.PhoneObserver;
import com.iflytek.cyber.car.observer.custom.phone.post.PhonePost;
import com.iflytek.cyber.car.observer.custom.system.SystemObserver;
import com.iflytek.cyber.car.observer.custom.template.TemplateObserver;
import com.iflytek.cyber.car.observer.dialog.DialogState;
import com.iflytek.cyber.car.observer.dialog.DialogStateObserver;
import com.iflytek.cyber.car.observer.iat.IatObserver;
import com.iflytek.cyber.car.observer.template.WeatherObserver;
import com.iflytek.cyber.car.observer.volume.VolumeObserver;
import com.iflytek.cyber.car.ui.view.FabVoice;
import com.iflytek.cyber.car.ui.view.bubble.BubbleBuilder;
import com.iflytek.cyber.car.ui.view.bubble.BubbleData;
import com.iflytek.cyber.car.ui.view.bubble.BubblePublisher;
import com.iflytek.cyber.car.ui.view.bubble.adapter.ActionListBubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.adapter.SpeechBubbleAdapter;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class VoiceBaseActivity extends BaseActivity {

    /**
     * Built lazily by getBubbleBuilder and rebuilt whenever it reports itself destroyed; destroyed
     * in onDestroy.
     */
    private BubbleBuilder bubbleBuilder;
    /**
     * Non-null only while a speech bubble opened by speechShow is live, so recognized text is
     * dropped when it is null.
     */
    private SpeechBubbleAdapter speechBubbleAdapter;
    /**
     * Handle used to dismiss the current speech bubble; cleared in speechHide and onPause so a
     * bubble is dismissed once per show.
     */
    private BubbleBuilder.BubbleCallback speechBubbleCallback;
    private ProgressDialog progressDialog;
    /**
     * Set only after the service is bound and the observers are registered; onResume checks it
     * before scheduling audio.
     */
    public boolean isServiceConfig = false;
    /**
     * Mirror of the dialog phase, written on the UI thread by the speech* helpers.
     */
    public DialogState state = DialogState.IDLE;
    //定义播放状态常量
    public static final String ACTION_VOICE_STOPPED = "com.iflytek.cyber.action.VOICE_STOPPED";
    public static final String ACTION_VOICE_RECORDING = "com.iflytek.cyber.action.VOICE_RECORDING";
    /**
     * Number from the last callPhone event, kept so the call can be placed once READ_PHONE_STATE
     * is granted; 0 means nothing is pending.
     */
    private long phoneNumber = 0;
    public EngineService mEngineService = null;
    public String navigationToken;
    /**
     * Pending delayed audio start from onResume, cancelled in onPause so audio is not restarted
     * after the screen leaves the foreground.
     */
    private Timer audioTimer;

    public BubbleBuilder getBubbleBuilder() {
        return getBubbleBuilder(getContainer());
    }

    abstract void setStrategy(String strategy);

    abstract void setUiMode(String mode);

    abstract ViewGroup getContainer();

    abstract FabVoice getVoiceFAB();

    /**
     * Observers registered with the engine service, kept so the same instances can be removed in
     * onDestroy.
     */
    private List<Observer> os = new ArrayList<>();
    private ServiceConnection connection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            if (service instanceof EngineService.EngineBinder) {
                mEngineService = ((EngineService.EngineBinder) service).getService();
                // The service is reset before any observer is attached, so events from that reset
                // do not reach this screen.
                mEngineService.recreate();
                initObservers();
                for (Observer o : os) {
                    mEngineService.addObserver(o);
                }
                // Only the main screen restarts the engine; other screens reuse its running state.
                if (VoiceBaseActivity.this instanceof MainActivity) {
                    mEngineService.restart();
                }
                // Binding completes asynchronously, so the first onResume may run while this is
                // still false and schedule no audio start.
                isServiceConfig = true;

                registServiceSuccess();

                // The navigation screen starts recording as soon as the service is ready instead
                // of relying on the onResume timer.
                if (VoiceBaseActivity.this instanceof RealNavigationActivity) {

                    L.e("启动录音：进入导航界面");
                    mEngineService.startAudio();
                }
            }
        }

        public void onServiceDisconnected(ComponentName className) {
        }

    };

    abstract void registServiceSuccess();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // BIND_AUTO_CREATE starts the service if needed, and onServiceConnected continues the
        // setup.
        bindService(new Intent(VoiceBaseActivity.this, EngineService.class), connection, Context.BIND_AUTO_CREATE);
    }

    private void initObservers() {
        // Maps dialog phases to UI. Listening shows the speech bubble, thinking shows progress,
        // speaking shows the speaker state and idle hides everything.
        os.add(new DialogStateObserver(this, new DialogStateObserver.OnDialogStateChangeListener() {
            @Override
            public void onIdle() {
                speechHide();
                // Leaving the dialog restores the volume through the engine action.
                EngineAction.ivsVolumeResume(VoiceBaseActivity.this);
            }

            @Override
            public void onThinking() {
                speechProgress();
                // A headset on the SPP link that cannot wake by voice records only on command, so
                // thinking ends its recording.
                if ((SppController.get().getState() == SppController.STATE_CONNECT)) {
                    boolean isNewDevice = HeadsetChecker.get().canWakeByVoice();//查看是否为支持语音唤醒的的设备
                    if (!isNewDevice) {
                        SppController.get().sendCommand(SendDataUtils.stopRecordRequest(2));
                        L.e("蓝牙录音停止");
                    }
                }
            }

            @Override
            public void onSpeaking() {
                speechSpeaking();
            }

            @Override
            public void onListening() {
                speechShow();
                // Mirror of onThinking: such a headset is told to start recording when listening
                // begins.
                if ((SppController.get().getState() == SppController.STATE_CONNECT)) {
                    boolean isNewDevice = HeadsetChecker.get().canWakeByVoice();//查看是否为支持语音唤醒的的设备
                    if (!isNewDevice) {
                        SppController.get().sendCommand(SendDataUtils.startRecordRequest(1));
                        L.e("蓝牙录音开启");
                    }
                }
            }
        }));
        os.add(new IatObserver(this, text -> {
            runOnUiThread(() -> {
                // Text arrives off the UI thread and is applied only while a speech bubble exists.
                if (speechBubbleAdapter != null) {
                    speechBubbleAdapter.setSpeechText(text);
                    speechBubbleAdapter.notifyDataSetChanged();
                }
            });
        }));
        os.add(new WeatherObserver(this, this::showBubble));
        // The level is drawn as progress on the voice button, on the UI thread.
        os.add(new VolumeObserver(this, progress -> runOnUiThread(() -> getVoiceFAB().setProgress(progress))));
        os.add(new TemplateObserver(this, new TemplateObserver.OnTemplateListener() {
            @Override
            public void showBubble(BubbleData bd) {
                runOnUiThread(() -> BubblePublisher.show(getBubbleBuilder(), getVoiceFAB(), bd));
            }

            @Override
            public void closeActionList() {
                runOnUiThread(() -> {
                    // Dismisses whichever bubble is current, if a builder was ever created.
                    if (VoiceBaseActivity.this.bubbleBuilder != null) {
                        VoiceBaseActivity.this.bubbleBuilder.dismissCurrentBubble();
                    }
                });
            }
        }));

        os.add(new PhoneObserver(this, (phone, name, resourceId) -> {
            L.e("有没有走到这里");
            // The call is saved to recent calls with the current time before dialing, then
            // dialStarted is posted with the resource id.
            RecentCallHelper helper = new RecentCallHelper(VoiceBaseActivity.this);
            RecentCall recentCall = new RecentCall();
            recentCall.name = name;
            recentCall.phone = phone;
            recentCall.time = System.currentTimeMillis();
            helper.insert(recentCall);
            PhoneUtils.realCall(VoiceBaseActivity.this, recentCall.phone);
            PhonePost.dialStarted(VoiceBaseActivity.this, phone, resourceId);
        }));

        os.add(new PermissionObserver(this));

        //View状态改变观察者
        os.add(new NavigationObserver(this, new NavigationObserver.OnNavigationListener() {
            @Override
            public void startNavigation(PoiResult poiResult, String token) {
                // Any open bubble is dismissed first and the token is stored for later navigation
                // events.
                runOnUiThread(() -> {
                    if (bubbleBuilder != null) {
                        bubbleBuilder.dismissCurrentBubble();
                    }
                    navigationToken = token;
                    // A fresh navigation starts only from the main screen when none is running.
                    // Otherwise the running route is recalculated to the new latitude and
                    // longitude.
                    if (!RealNaviController.get().isNavigating() && VoiceBaseActivity.this instanceof MainActivity) {
                        NavigationPost.startNavigation(VoiceBaseActivity.this, token);
                        ((MainActivity) VoiceBaseActivity.this).startNavigation(poiResult);
                    } else {
                        NaviLatLng endPoint = new NaviLatLng();
                        endPoint.setLatitude(poiResult.lat);
                        endPoint.setLongitude(poiResult.lng);
                        RealNaviController.get().reCalculateWithNewEndPoint(endPoint);
                    }
                });
            }

            @Override
            public void stopNavigation(String token) {
                runOnUiThread(() -> {
                    navigationToken = token;
                    // Exit is delayed 750 ms on the voice button's handler.
                    getVoiceFAB().postDelayed(RealNaviController.get()::exitNavi, 750);
                });
            }

            @Override
            public void setAllView() {
                VoiceBaseActivity.this.setAllView();
            }

            @Override
            public void setUiMode(String mode) {
                VoiceBaseActivity.this.setUiMode(mode);
            }

            @Override
            public void setStrategy(String strategy) {
                VoiceBaseActivity.this.setStrategy(strategy);
            }
        }
        ));

        os.add(new MapObserver(this, this::setZoom));

        os.add(new AuthObserver(this, new AuthObserver.OnAuthChangeListener() {
            @Override
            public void onRefreshToken() {
                // Both auth outcomes are handed to the subclass on the UI thread.
                runOnUiThread(() -> refreshTokenOk());
            }

            @Override
            public void onUnIntialized() {
                runOnUiThread(() -> refreshTokenFailed());
            }
        }));

        os.add(new ConnectionObserver(this));

        os.add(new SystemObserver(this, new SystemObserver.OnSystemListener() {
            @Override
            public void exit() {
                // Exit goes through MainActivity with the "exist" extra set to true.
                Intent intent = new Intent(VoiceBaseActivity.this, MainActivity.class);
                intent.putExtra("exist", true);
                startActivity(intent);
            }

            @Override
            public void setBringhtness(int Bright) {
                // Converts a percent to a 0–255 brightness with integer math, for example 50 * 255
                // / 100 = 127.
                runOnUiThread(() -> ScreenUtils.changeAppBrightness(VoiceBaseActivity.this, Bright * 255 / 100));
            }

            @Override
            public void changeBringhtness(int ChangeBright) {
                // Adds the signed step to the current app brightness, for example 100 + 20 = 120.
                // The sum is read on the calling thread and then applied on the UI thread.
                int l = ScreenUtils.getAppBrightness(VoiceBaseActivity.this) + ChangeBright;
                runOnUiThread(() -> ScreenUtils.changeAppBrightness(VoiceBaseActivity.this, l));
            }
        }));

        os.add(new ReconnectObserver(this, new ReconnectObserver.ReconnectListener() {
            @Override
            public void onConnecting() {
                L.e("当前状态，连接");
                // A reconnect in progress blocks the screen with a non-cancelable dialog until
                // onNoConnecting closes it.
                runOnUiThread(() -> showProgressDialog("提示", "正在读取设备信息，请稍后..."));
            }

            @Override
            public void onNoConnecting() {
                L.e("当前状态，不连接");
                runOnUiThread(() -> cancelProgressDialog());
            }
        }));
    }

    abstract void setAllView();

    abstract void setZoom(float zoom);

    abstract void refreshTokenOk();

    abstract void refreshTokenFailed();

    //显示气泡
    private void showBubble(Parcelable bubbleData) {
        // Handles weather data the same way as template bubbles, anchored to the voice button.
        BubblePublisher.show(getBubbleBuilder(), getVoiceFAB(), bubbleData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Observers are removed after unbinding; the service field and flag are then reset.
        unbindService(connection);

        for (Observer o : os) {
            mEngineService.deleteObserver(o);
        }
        mEngineService = null;
        isServiceConfig = false;

        if (bubbleBuilder != null) {
            bubbleBuilder.destroy();
        }
    }

    private BubbleBuilder getBubbleBuilder(ViewGroup container) {
        // A missing or destroyed builder is recreated. On the UI thread runOnUiThread runs at
        // once, so the new builder is returned here.
        if (bubbleBuilder == null || bubbleBuilder.isDestroyed()) {
            setBubbleContainer(container);
        }
        return bubbleBuilder;
    }

    protected void setBubbleContainer(ViewGroup container) {
        runOnUiThread(() -> {
            // Asks the subclass for the bubble end position before building; the default is 0.
            int endX = onGetBubbleEndX();
            setBubbleContainer(container, endX);
        });
    }

    protected int onGetBubbleEndX() {
        return 0;
    }

    protected void setBubbleContainer(ViewGroup container, int endX) {
        runOnUiThread(() -> {
            // Binds the bubble to the given container and anchors it to the voice button.
            bubbleBuilder = BubbleBuilder.get(container, getVoiceFAB());
            bubbleBuilder.setEndX(endX);
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isServiceConfig) {
            // Audio starts 2 s after resume, and only if by then the service is still bound, the
            // app state is "CONNECTED" and no phone call is active.
            Timer timer = audioTimer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    EngineService service = mEngineService;
                    if (service != null && CarApp.from(VoiceBaseActivity.this).getState().equals("CONNECTED") && !PhoneUtils.isTelephonyCalling(VoiceBaseActivity.this)) {
                        service.startAudio();
                    }
                }
            }, 2 * 1000);
        }
        // A reconnect state of 1 shows the reading-device dialog on resume; any other value closes
        // it.
        if (CarApp.from(this).getReconnectState() == 1) {
            runOnUiThread(() -> showProgressDialog("提示", "正在读取设备信息，请稍后..."));
        } else {
            runOnUiThread(() -> cancelProgressDialog());
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Resets the button and tears down any speech bubble, so the next listening phase opens a
        // fresh one.
        getVoiceFAB().resetState();
        if (speechBubbleAdapter != null) {
            speechBubbleAdapter = null;
            if (bubbleBuilder != null) {
                bubbleBuilder.dismissCurrentBubble();
            }
            if (speechBubbleCallback != null) {
                speechBubbleCallback.dismiss();
                speechBubbleCallback = null;
            }
        }
        if (audioTimer != null) {
            audioTimer.cancel();
            audioTimer = null;
        }
        L.e("停止audio：" + HeadsetChecker.get().isNewDevice());
        // Audio keeps running only when an SPP headset is connected and it is a new device; in
        // every other case it stops.
        if (mEngineService != null && (SppController.get().getState() != SppController.STATE_CONNECT || !HeadsetChecker.get().isNewDevice() )) {
            mEngineService.stopAudio();
        }
    }

    /**
     * Hook called with ACTION_VOICE_STOPPED when the dialog goes idle; empty by default.
     */
    public void onVoiceStateChanged(String state) {

    }

    public void openNavigationPage(AMap aMap, PoiData poiData, boolean isNavi) {

        PoiItem startPoi = null;
        PoiItem endPoi;
        Location myLocation = aMap.getMyLocation();
        // Without a location fix the start POI stays null and only the end is sent.
        if (myLocation != null) {
            startPoi = new PoiItem("", new LatLonPoint(myLocation.getLatitude(), myLocation.getLongitude()), this.getString(R.string.my_position), "");
        }


        endPoi = new PoiItem("", new LatLonPoint(poiData.latitude, poiData.longitude), poiData.title, poiData.snippet);

        Intent intent = new Intent();
        intent.putExtra("startPoi", startPoi);
        intent.putExtra("endPoi", endPoi);

        // isNavi true opens turn-by-turn navigation directly; false opens route selection first.
        if (isNavi) {
            intent.setClass(this, RealNavigationActivity.class);
        } else {
            intent.setClass(this, ChangeRouteActivity.class);
        }
        L.e("起点=" + startPoi + "  终点=" + endPoi);
        L.e("是否直接开始=" + isNavi);
        startActivity(intent);
        // Passing 0 for both animations switches off the transition.
        overridePendingTransition(0, 0);
    }

    public void openNavigationPage(AMap aMap, PoiResult poiData, boolean isNavi) {
        // Copies latitude, longitude and name only; the snippet is left at its default.
        PoiData poiData1 = new PoiData();
        poiData1.latitude = poiData.lat;
        poiData1.longitude = poiData.lng;
        poiData1.title = poiData.name;
        openNavigationPage(aMap, poiData1, isNavi);

    }

    private void speechHide() {
        runOnUiThread(() -> {
            state = DialogState.IDLE;
            if (speechBubbleCallback != null) {
                getVoiceFAB().postDelayed(new Runnable() {
                    // The callback is captured in a field so the delayed dismiss still has it
                    // after speechBubbleCallback is nulled below.
                    private BubbleBuilder.BubbleCallback callback = speechBubbleCallback;

                    @Override
                    public void run() {
                        callback.dismiss();
                    }
                }, 250);
                speechBubbleCallback = null;
            }
            getVoiceFAB().animateSpeechState(FabVoice.SPEECH_STATE_EXIT);
            onVoiceStateChanged(ACTION_VOICE_STOPPED);
        });
    }

    private void speechShow() {
        // Navigation speech is stopped before listening so the two do not overlap.
        EngineAction.stopNaviTts(this);
        runOnUiThread(() -> {
            state = DialogState.LISTENING;
            BubbleBuilder builder = getBubbleBuilder();
            if (getVoiceFAB().isShown()) {
                // A speech bubble is opened only when the button is visible and no action-list
                // bubble is currently shown, so an open list stays in view.
                if (BubblePublisher.latestAdapter == null || !(BubblePublisher.latestAdapter instanceof ActionListBubbleAdapter) || builder.getCurrentBubble() == null || !builder.getCurrentBubble().isShown()) {
                    speechBubbleAdapter = new SpeechBubbleAdapter();
                    // x is the button's right edge; y is the gap from the button's bottom to its
                    // parent's bottom, for example 1080 - 1000 = 80.
                    speechBubbleCallback = builder.show(getVoiceFAB().getLeft() + getVoiceFAB().getWidth(),
                            ((View) getVoiceFAB().getParent()).getHeight() - getVoiceFAB().getBottom(),
                            speechBubbleAdapter, true);
                }
            }
            getVoiceFAB().animateSpeechState(FabVoice.SPEECH_STATE_ENTER);
        });
    }

    private void speechProgress() {
        runOnUiThread(() -> {
            state = DialogState.THINKING;
            getVoiceFAB().animateSpeechState(FabVoice.SPEECH_STATE_PROCESSING);
        });
    }

    private void speechSpeaking() {
        runOnUiThread(() -> {
            state = DialogState.SPEAKING;
            getVoiceFAB().animateSpeechState(FabVoice.SPEECH_STATE_SPEAKER);
        });
    }

    /**
     * Delivered on the main thread, and only while the activity is between onStart and onStop.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void callPhone(Long data) {
        L.e(" 打电话");
        phoneNumber = data;
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the number is kept and the call waits for the permission
            // result.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 10006);
        } else {
            PhoneUtils.realCall(this, String.valueOf(data));

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Scans the results for a granted READ_PHONE_STATE and then dials the stored number if one
        // is set.
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.READ_PHONE_STATE) && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                if (phoneNumber > 0) {
                    PhoneUtils.realCall(this, String.valueOf(phoneNumber));
                }
            }
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    public void onWakeUpByDevice() {
        // When the app state is not "CONNECTED", a slow-network tip is played instead; otherwise
        // talk is toggled after 250 ms.
        if (!CarApp.from(this).getState().equals("CONNECTED")) {
            VoiceTipsUtils.play(this, VoiceTipsUtils.Type.NETWORK_SLOW);
        } else {
            getVoiceFAB().postDelayed(() -> EngineAction.toggleToTalk(this), 250L);
        }
    }

    private void cancelProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // Cleared even when not showing, so showProgressDialog builds a new dialog next time.
        progressDialog = null;
    }

    /**
     * 显示加载框
     *
     * @param title
     * @param msg
     */
    private void showProgressDialog(String title, String msg) {
        runOnUiThread(() -> {
            // Reuses an existing dialog and makes it immune to outside taps and back, so only
            // cancelProgressDialog closes it.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(this);
            }
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setCancelable(false);

            progressDialog.setMessage(msg);

            progressDialog.setTitle(title);
            progressDialog.show();
        });
    }

}
