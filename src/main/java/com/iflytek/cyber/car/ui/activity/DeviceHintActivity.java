/*
 * Shows a help screen, opened from DeviceActivity when a device was disconnected by hand. Its
 * toolbar arrow closes it, and its button opens the system Bluetooth settings and then finishes,
 * so coming back from settings lands on the screen beneath this one.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.Button;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.util.logger.L;

public class DeviceHintActivity extends BaseActivity {
    private Button disconnectBtn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入帮助界面");
        setContentView(R.layout.activity_device_hint);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setNavigationOnClickListener(view -> finish());

        disconnectBtn = findViewById(R.id.btn_disconnect);
        disconnectBtn.setOnClickListener(view ->{
            startActivity(new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS));
            finish();
                });
    }

}
