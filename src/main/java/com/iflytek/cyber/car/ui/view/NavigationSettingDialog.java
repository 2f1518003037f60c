/*
 * Settings dialog for navigation: four route-strategy toggles, an exclusive automatic, day or
 * night display choice, voice reporting on or off, and a device or phone speaker choice. Each tap
 * stores the new value, then setupPreference redraws every option from the stored values and a
 * local ACTION_UPDATE_PREFERENCE broadcast is sent. Change flags record which groups were touched
 * and are handed to the listener when OK is tapped. Settings live in three places: the app
 * PreferenceManager, RealNaviController for voice reporting, and the default shared preferences
 * under "mode" for the speaker.
 */
package com.iflytek.cyber.car.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.navi.RealNaviController;
import com.iflytek.cyber.car.util.logger.L;

public class NavigationSettingDialog extends Dialog implements View.OnClickListener {

    private FrameLayout congestionLayout, avoidCostLayout, avoidSpeedLayout,
            highSpeedLayout, autoModeLayout, nightModeLayout, dayModeLayout, openVoiceLayout, closeVoiceLayout, deviceSpeakerLayout, phoneSpeakerLayout;

    private Context context;

    private OnNavigationFinishedListener onNavigationFinishedListener;

    private TextView okText;

    /**
     * These flags only ever go from false to true within one dialog instance, so OK reports every
     * group changed since the dialog was created.
     */
    private boolean isNightModeChange = false;

    private boolean isStrategyChange = false;

    private boolean isMuteChange = false;

    private boolean isSpeakerChange = false;

    public NavigationSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        this.context = context;
    }

    public void setOnNavigationFinishedListener(OnNavigationFinishedListener onNavigationFinishedListener) {
        this.onNavigationFinishedListener = onNavigationFinishedListener;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_navi_setting, null);
        setContentView(dialogView);
        congestionLayout = dialogView.findViewById(R.id.congestion);
        congestionLayout.setOnClickListener(this);
        avoidCostLayout = dialogView.findViewById(R.id.avoid_cost);
        avoidCostLayout.setOnClickListener(this);
        avoidSpeedLayout = dialogView.findViewById(R.id.avoid_speed);
        avoidSpeedLayout.setOnClickListener(this);
        highSpeedLayout = dialogView.findViewById(R.id.high_speed);
        highSpeedLayout.setOnClickListener(this);
        autoModeLayout = dialogView.findViewById(R.id.nightmode_auto);
        autoModeLayout.setOnClickListener(this);
        nightModeLayout = dialogView.findViewById(R.id.nightmode_night);
        nightModeLayout.setOnClickListener(this);
        dayModeLayout = dialogView.findViewById(R.id.nightmode_day);
        dayModeLayout.setOnClickListener(this);
        openVoiceLayout = dialogView.findViewById(R.id.open_voice);
        closeVoiceLayout = dialogView.findViewById(R.id.close_voice);
        deviceSpeakerLayout = dialogView.findViewById(R.id.speaker_bluetooth);
        phoneSpeakerLayout = dialogView.findViewById(R.id.speaker_phone);
        openVoiceLayout.setOnClickListener(this);
        closeVoiceLayout.setOnClickListener(this);
        deviceSpeakerLayout.setOnClickListener(this);
        phoneSpeakerLayout.setOnClickListener(this);
        okText = dialogView.findViewById(R.id.text_ok);
        okText.setOnClickListener(this);
        // setupPreference needs every option view bound, so it runs only after all the
        // findViewById calls.
        setupPreference();
    }

    @Override
    public void onClick(View v) {
        L.e("有点击事件");
        if (v == congestionLayout) {
            // Passing the current selection to setSelected flips it, because that method stores
            // and shows the opposite of its argument: a selected congestion option is passed true
            // and ends up stored as false.
            if (congestionLayout.isSelected()) {
                setSelected(congestionLayout, "route_preference_congestion", true);
            } else {
                setSelected(congestionLayout, "route_preference_congestion", false);
            }
            isStrategyChange = true;
        } else if (v == avoidCostLayout) {
            if (avoidCostLayout.isSelected()) {
                setSelected(avoidCostLayout, "route_preference_cost", true);
            } else {
                setSelected(avoidCostLayout, "route_preference_cost", false);
                // Turning avoid-cost on also clears high-speed by passing true for it; turning
                // avoid-cost off leaves high-speed alone.
                setSelected(highSpeedLayout, "route_preference_hight_speed", true);
            }
            isStrategyChange = true;
        } else if (v == avoidSpeedLayout) {
            // Same rule as avoid-cost: selecting avoid-speed clears high-speed.
            if (avoidSpeedLayout.isSelected()) {
                setSelected(avoidSpeedLayout, "route_preference_avoid_speed", true);
            } else {
                setSelected(avoidSpeedLayout, "route_preference_avoid_speed", false);
                setSelected(highSpeedLayout, "route_preference_hight_speed", true);
            }
            isStrategyChange = true;
        } else if (v == highSpeedLayout) {
            if (highSpeedLayout.isSelected()) {
                setSelected(highSpeedLayout, "route_preference_hight_speed", true);
            } else {
                // Selecting high-speed clears both avoid-cost and avoid-speed, so after this tap
                // neither avoid option is selected alongside it.
                setSelected(highSpeedLayout, "route_preference_hight_speed", false);
                setSelected(avoidSpeedLayout, "route_preference_avoid_speed", true);
                setSelected(avoidCostLayout, "route_preference_cost", true);
            }
            isStrategyChange = true;
        } else if (v == autoModeLayout) {
            // The three display options act as a radio group: tapping the selected one does
            // nothing, otherwise the mode string is stored first so the redraw inside each
            // setSelected call reads the new value.
            if (!autoModeLayout.isSelected()) {
                PreferenceManager.putString(context,
                        "navigation_night", "navi_motion");
                // Each of these calls redraws from preferences and sends its own broadcast, so one
                // tap sends three broadcasts; the final look comes from the stored string, not
                // from the flags passed here.
                setSelected(autoModeLayout, false);
                setSelected(dayModeLayout, true);
                setSelected(nightModeLayout, true);
                isNightModeChange = true;
            }
        } else if (v == dayModeLayout) {
            if (!dayModeLayout.isSelected()) {
                PreferenceManager.putString(context,
                        "navigation_night", "navi_daytime");
                setSelected(autoModeLayout, true);
                setSelected(dayModeLayout, false);
                setSelected(nightModeLayout, true);
                isNightModeChange = true;
            }
        } else if (v == nightModeLayout) {
            if (!nightModeLayout.isSelected()) {
                PreferenceManager.putString(context,
                        "navigation_night", "navi_night");
                setSelected(autoModeLayout, true);
                setSelected(dayModeLayout, true);
                setSelected(nightModeLayout, false);
                isNightModeChange = true;
            }
        } else if (v == okText) {
            L.e("设置完成");
            // OK only reports the flags; it does not dismiss the dialog.
            onNavigationFinishedListener.onSettingFinish(isStrategyChange, isNightModeChange, isSpeakerChange);
        } else if (v == openVoiceLayout) {
            if (!openVoiceLayout.isSelected()) {
                // Voice reporting is written to RealNaviController before the redraw, since
                // setupPreference reads isReport back from it; this group sets no change flag.
                RealNaviController.get().setReport(true);
                setSelected(openVoiceLayout, false);
                setSelected(closeVoiceLayout, true);
            }
        } else if (v == closeVoiceLayout) {
            if (!closeVoiceLayout.isSelected()) {
                RealNaviController.get().setReport(false);
                setSelected(openVoiceLayout, true);
                setSelected(closeVoiceLayout, false);
            }
        } else if (v == deviceSpeakerLayout) {
            if (!deviceSpeakerLayout.isSelected()) {
                // store the mode first so setupPreference() shows the new choice
                moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mode", "DEVICE").apply();
                setSelected(deviceSpeakerLayout, false);
                setSelected(phoneSpeakerLayout, true);
                isSpeakerChange = true;
            }
        } else if (v == phoneSpeakerLayout) {
            if (!phoneSpeakerLayout.isSelected()) {
                // Mirrors the device branch with the opposite value.
                moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putString("mode", "PHONE").apply();
                setSelected(deviceSpeakerLayout, true);
                setSelected(phoneSpeakerLayout, false);
                isSpeakerChange = true;
            }
        }
    }

    /**
     * Display-only variant: flips the selection to the opposite of the argument without storing
     * anything, then redraws and broadcasts, and the redraw replaces the flip with the stored
     * values.
     */
    private void setSelected(ViewGroup layout, boolean selected) {
        layout.setSelected(!selected);
        //更新页面显示
        setupPreference();
        //发送偏好更新广播
        updatePreferenceSettings();
    }

    /**
     * Stores the opposite of the argument as the boolean under preferenceKey, so the redraw that
     * follows shows the same value.
     */
    private void setSelected(ViewGroup layout, String preferenceKey, boolean selected) {
        layout.setSelected(!selected);
        PreferenceManager.putBoolean(context, preferenceKey, !selected);
        setupPreference();
        //发送偏好更新广播
        updatePreferenceSettings();
    }

    /**
     * Reads each option group back from storage and applies it through initSelectedState; strategy
     * booleans use getBoolean without an explicit default, a missing display mode means automatic
     * and a missing speaker mode means device.
     */
    public void setupPreference() {
        boolean congestion = PreferenceManager.getBoolean(context,
                "route_preference_congestion");
        initSelectedState(congestionLayout, congestion);

        boolean avoidSpeed = PreferenceManager.getBoolean(context,
                "route_preference_avoid_speed");
        initSelectedState(avoidSpeedLayout, avoidSpeed);

        boolean avoidCost = PreferenceManager.getBoolean(context,
                "route_preference_cost");
        initSelectedState(avoidCostLayout, avoidCost);

        boolean highSpeed = PreferenceManager.getBoolean(context,
                "route_preference_hight_speed");
        initSelectedState(highSpeedLayout, highSpeed);

        String nightMode = PreferenceManager.getString(context,
                "navigation_night", "navi_motion");
        // A display-mode string other than the three known values leaves those options as they
        // were.
        if ("navi_motion".equals(nightMode)) {
            initSelectedState(autoModeLayout, true);
            initSelectedState(dayModeLayout, false);
            initSelectedState(nightModeLayout, false);
        } else if ("navi_daytime".equals(nightMode)) {
            initSelectedState(autoModeLayout, false);
            initSelectedState(dayModeLayout, true);
            initSelectedState(nightModeLayout, false);
        } else if ("navi_night".equals(nightMode)) {
            initSelectedState(autoModeLayout, false);
            initSelectedState(dayModeLayout, false);
            initSelectedState(nightModeLayout, true);
        }

        boolean open = RealNaviController.get().isReport();
        initSelectedState(openVoiceLayout, open);
        initSelectedState(closeVoiceLayout, !open);

        String mode = moe.shizuku.preference.PreferenceManager.getDefaultSharedPreferences(context).getString("mode", "DEVICE");
        // A speaker mode other than DEVICE or PHONE leaves both speaker options unselected.
        initSelectedState(deviceSpeakerLayout, mode.equals("DEVICE"));
        initSelectedState(phoneSpeakerLayout, mode.equals("PHONE"));
    }

    /**
     * Keeps the selected flag, which onClick reads, and the background drawable in step.
     */
    private void initSelectedState(ViewGroup layout, boolean selected) {
        layout.setSelected(selected);
        if (selected) {
            layout.setBackgroundResource(R.drawable.route_preference_selected);
        } else {
            layout.setBackgroundResource(R.drawable.route_preference_normal);
        }
    }

    private void updatePreferenceSettings() {
        // Sent through LocalBroadcastManager, so only receivers registered in this process for
        // this action get it.
        Intent update = new Intent("ACTION_UPDATE_PREFERENCE");
        LocalBroadcastManager.getInstance(context).sendBroadcast(update);
    }

    public interface OnNavigationFinishedListener {
        void onSettingFinish(boolean isStrategyChange, boolean isNightModeChange, boolean isSpeakerChange);
    }

}
