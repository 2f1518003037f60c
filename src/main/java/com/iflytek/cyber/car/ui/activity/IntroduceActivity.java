package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.IntroduceFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 介绍功能的帮助界面
 */
public class IntroduceActivity extends BaseActivity {
    /**
     * Shows IntroduceFragment in help_container, and the toolbar back arrow closes the page.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入帮助界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());
        setContentView(R.layout.activity_help);
        ImmersionBarUtils.setLightStatusBar(getWindow());
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The activity title: onPostCreate hands it to the action bar, which would replace a title
        // set on the toolbar alone with the activity label.
        setTitle("了解小飞");
        toolbar.setNavigationOnClickListener(view -> finish());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.help_container, new IntroduceFragment());
        transaction.commitAllowingStateLoss();
    }

}
