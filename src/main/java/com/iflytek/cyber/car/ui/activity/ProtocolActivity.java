/*
 * Shows a screen with a light status bar and a toolbar whose navigation button closes it, and
 * places a new ProtocolFragment in the protocol_container view each time it is created.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.ProtocolFragment;
import com.iflytek.cyber.car.util.ImmersionBarUtils;

public class ProtocolActivity extends AppCompatActivity {

    Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ImmersionBarUtils.setLightStatusBar(getWindow());

        setContentView(R.layout.activity_protocol);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        toolbar.setNavigationOnClickListener(view -> finish());

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.protocol_container, new ProtocolFragment());
        // commitAllowingStateLoss does not throw if the activity state has already been saved. In
        // that case the replace can be lost when the activity is restored.
        transaction.commitAllowingStateLoss();
    }
}
