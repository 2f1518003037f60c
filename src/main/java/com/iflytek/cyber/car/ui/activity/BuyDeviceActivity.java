/*
 * Hosts BuyDeviceFragment under a toolbar whose navigation button closes the screen; the activity
 * itself only sets a light status bar, inflates the layout and swaps the fragment into its
 * container.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.BuyDeviceFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;
import com.iflytek.cyber.car.util.logger.L;

public class BuyDeviceActivity extends BaseActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入购买设备界面");
        ImmersionBarUtils.setLightStatusBar(getWindow());

        setContentView(R.layout.activity_buy_device);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener((v) -> finish());

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.buy_container, new BuyDeviceFragment());
        // Because replace runs on every onCreate, a recreated activity swaps in a fresh fragment
        // rather than stacking a second one.
        fragmentTransaction.commitAllowingStateLoss();
    }
}
