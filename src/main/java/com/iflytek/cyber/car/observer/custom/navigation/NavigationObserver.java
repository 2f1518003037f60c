/*
 * Turns custom navigation directives, received as LogEntry notifications of type
 * CUSTOM_NAVIGATION, into navigation actions by branching on the template type name. Start, stop,
 * all-view, UI mode and strategy go to the OnNavigationListener. Mute and digital settings change
 * RealNaviController or a preference. Speed, time-left and distance queries are answered by
 * speaking a sentence through NavigationPost.sendSpeech. Each branch parses the template's string
 * form again into its own data class, and lastStartTime is the only state kept between calls.
 */
package com.iflytek.cyber.car.observer.custom.navigation;

import android.content.Context;

import com.amap.api.navi.model.NaviInfo;
import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.navi.NaviUtils;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.observer.custom.navigation.post.NavigationPost;
import com.iflytek.cyber.car.observer.custom.template.post.SpecialPost;
import com.iflytek.cyber.car.ui.activity.RealNavigationActivity;
import com.iflytek.cyber.car.ui.view.navigation.AimlessModeController;
import com.iflytek.cyber.car.ui.view.navigation.PoiResult;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class NavigationObserver implements Observer {
    private Context context;
    /**
     * Time in milliseconds of the last StartNavigation that was acted on; starting at 0 lets the
     * first one through.
     */
    private long lastStartTime = 0;

    private OnNavigationListener ol;

    public NavigationObserver(Context context, OnNavigationListener ol) {
        this.context = context;
        this.ol = ol;
    }

    @Override
    public void update(Observable o, Object arg) {
        // This is a reference comparison, so nothing happens unless this observer's context is the
        // exact activity CarApp reports as current.
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_NAVIGATION) {
            return;
        }
        L.e(entry.getJSON().toString());
        CustomModel model = new Gson().fromJson(entry.getJSON().toString(), CustomModel.class);
        if ("StartNavigation".equals(model.getTemplate().getType().getName())) {
            long now = System.currentTimeMillis();
            // Repeats within 5000 ms of the last accepted start are dropped. If one is accepted at
            // 10000, one at 13000 is dropped (3000 < 5000) and one at 16000 goes through (6000).
            // Dropped ones do not move lastStartTime.
            if (now - lastStartTime < 5000) {
                return;
            }
            lastStartTime = now;
            SystemUtils.setTopApp(context);
            SpecialPost.endSession(context);
            //开始导航
            StartNavigationData data = new Gson().fromJson(model.getTemplate().toString(), StartNavigationData.class);
            // Only the last entry of positions is handed to the listener, along with the token, so
            // the list must be non-empty.
            ol.startNavigation(data.getPositions().get(data.getPositions().size() - 1), data.getToken());
        } else if ("StopNavigation".equals(model.getTemplate().getType().getName())) {
            //结束导航
            StopNavigationData data = new Gson().fromJson(model.getTemplate().toString(), StopNavigationData.class);
            ol.stopNavigation(data.getToken());
        } else if ("SetMute".equals(model.getTemplate().getType().getName())) {
            SetMuteData data = new Gson().fromJson(model.getTemplate().toString(), SetMuteData.class);
            // The mute flag is inverted: mute true turns reporting off, and mute false turns it
            // on.
            RealNaviController.get().setReport(!data.getMute());
            EngineAction.ivsVolumeResume(context);
        } else if ("QuerySpeed".equals(model.getTemplate().getType().getName())) {
            // The speed source depends on the current activity: RealNaviController during real
            // navigation, otherwise AimlessModeController. The number is appended to a Chinese
            // prefix meaning current speed.
            if (CarApp.from(context).getCurrentActivity() instanceof RealNavigationActivity) {

                NavigationPost.sendSpeech(context, "当前车速" + RealNaviController.get().getCurrentSpeed());
            } else {
                NavigationPost.sendSpeech(context, "当前车速" + AimlessModeController.getCurrentSpeed());
            }
        } else if ("EnableDigital".equals(model.getTemplate().getType().getName())) {
            SetDigitalData data = new Gson().fromJson(model.getTemplate().toString(), SetDigitalData.class);
            PreferenceManager.putBoolean(context, "electronic_eye", data.getEnable());
        } else if ("QueryTimeLeft".equals(model.getTemplate().getType().getName())) {
            if (CarApp.from(context).getCurrentActivity() instanceof RealNavigationActivity) {
                    NaviInfo info = RealNaviController.get().getCurrentInfo();
                    // The remaining path time is formatted, its spaces are removed, and it is
                    // spoken inside a sentence saying that much is left to reach the destination.
                    // Outside RealNavigationActivity a not-navigating sentence is spoken instead.
                    NavigationPost.sendSpeech(context, "还有" + NaviUtils.formatTime(info.getPathRetainTime()).replaceAll(" ", "") + "到达目的地");
            } else {
                NavigationPost.sendSpeech(context, "当前不在导航状态中");
            }

        } else if ("QueryDistance".equals(model.getTemplate().getType().getName())) {
            if (CarApp.from(context).getCurrentActivity() instanceof RealNavigationActivity) {
                    NaviInfo info = RealNaviController.get().getCurrentInfo();
                    NavigationPost.sendSpeech(context,
                            "还有" + NaviUtils.formatLength(
                                    context,
                                    info.getPathRetainDistance()).replaceAll(" ", "") + "到达目的地");
            } else {
                NavigationPost.sendSpeech(context, "当前不在导航状态中");
            }

        } else if ("AllView".equals(model.getTemplate().getType().getName())) {
            ol.setAllView();
        } else if ("UiMode".equals(model.getTemplate().getType().getName())) {
            // The UiMode and Strategy payloads are read from public fields and passed to the
            // listener as raw strings.
            UiModeData data = new Gson().fromJson(model.getTemplate().toString(), UiModeData.class);
            ol.setUiMode(data.mode);
        } else if ("Strategy".equals(model.getTemplate().getType().getName())) {
            StrategyData data = new Gson().fromJson(model.getTemplate().toString(), StrategyData.class);
            ol.setStrategy(data.strategy);
        }

    }

    /**
     * Receives the actions this observer does not carry out itself; start and stop carry the
     * directive's token.
     */
    public interface OnNavigationListener {
        void startNavigation(PoiResult result, String token);

        void stopNavigation(String token);

        void setAllView();

        void setUiMode(String mode);

        void setStrategy(String strategy);
    }
}
