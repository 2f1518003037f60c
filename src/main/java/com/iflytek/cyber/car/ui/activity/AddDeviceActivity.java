/*
 * Runs the add-device flow in one container. A first launch shows the waiting fragment, and
 * startConnect swaps in the connect fragment. The close icon finishes the activity from either
 * step.
 */
package com.iflytek.cyber.car.ui.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.widget.ImageView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.fragment.ConnectFragment;
import com.iflytek.cyber.car.ui.fragment.WaitConnectDeviceFragment;

public class AddDeviceActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_device);
        ImageView ivClose = findViewById(R.id.iv_close);
        ivClose.setOnClickListener(v -> finish());
        // On recreation the fragment manager restores the fragment already shown, so adding one
        // here again would create a duplicate.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.container, new WaitConnectDeviceFragment())
                    .commitAllowingStateLoss();
        }
    }

    public void startConnect() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Pushing this transaction onto the back stack makes Back return from the connect screen
        // to the waiting screen instead of closing the activity.
        transaction.addToBackStack(null);
        transaction
                .replace(R.id.container, new ConnectFragment())
                .commitAllowingStateLoss();
    }
}
