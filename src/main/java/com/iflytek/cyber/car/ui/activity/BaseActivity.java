/*
 * Base for every screen. Each resume records the activity as current in CarApp, and the observers
 * compare against that before reacting.
 */
package com.iflytek.cyber.car.ui.activity;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.util.VoiceTipsUtils;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

/**
 * 所有页面的基类：记录前台页面（各观察者据此判断是否由自己处理），并带有 RxLifecycle 的生命周期绑定
 */
public abstract class BaseActivity extends RxAppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        // Set on resume, so the screen most recently brought to the front is the current one.
        CarApp.from(this).setCurrentActivity(this);
    }

    /**
     * 网络不可用时的语音提示
     */
    public void showNetworkLostPrompt() {
        VoiceTipsUtils.play(this, VoiceTipsUtils.Type.OFFLINE);
    }
}
