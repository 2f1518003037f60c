/*
 * Walks the first-run guide through intro, permission, device type, wait-for-connection and
 * connection steps, swapping fragments in one container and keeping the current step in position.
 * Each step after the intro is pushed onto the fragment back stack, but onBackPressed uses
 * position to pick the previous step, and only an empty stack falls back to the default behaviour.
 * The guide ends in startLoginActivity, which stores a normal-exit flag and opens the login
 * screen. The device field is filled through setConnectDevice.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.ui.fragment.GuideConnectFragment;
import com.iflytek.cyber.car.ui.fragment.GuideIntroFragment;
import com.iflytek.cyber.car.ui.fragment.GuidePermissionFragment;
import com.iflytek.cyber.car.ui.fragment.GuideTypeFragment;
import com.iflytek.cyber.car.ui.fragment.WaitConnectDeviceFragment;
import com.iflytek.cyber.car.util.logger.L;

import moe.shizuku.preference.PreferenceManager;

public class GuideActivity extends BaseActivity {

    /**
     * Step indices for position, which stays 0 and matches no step until onCreate calls
     * startIntro.
     */
    private final static int POSITION_INTRO = 1;
    private final static int POSITION_REQ_PERMISSION = 2;
    private final static int POSITION_DEVICE_TYPE = 3;
    private final static int POSITION_WAIT_CONNECT = 4;
    private final static int POSITION_DEVICE_CHOICE = 5;
    private final static int POSITION_CONNECT = 6;

    private GuideIntroFragment fragmentIntro;
    private GuideConnectFragment connectFragment;

    private GuidePermissionFragment requestPermissionFragment;

    private GuideTypeFragment deviceTypeFragment;

    private WaitConnectDeviceFragment waitConnectFragment;

    private Toolbar toolbar;

    private int position = 0;

    public ConnectDevice device;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.e("进入引导页界面");
        setContentView(R.layout.activity_guide);
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        startIntro();
    }

    public void setConnectDevice(ConnectDevice device) {
        this.device = device;
    }

    /**
     * 启动功能介绍
     */
    public void startIntro() {
        if (fragmentIntro == null) {
            fragmentIntro = new GuideIntroFragment();
        }
        position = POSITION_INTRO;
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragmentIntro).commitAllowingStateLoss();
        // The intro and permission steps hide the toolbar; later steps show it with a title.
        toolbar.setVisibility(View.GONE);
    }

    /**
     * 启动权限申请
     */
    public void startGuide() {
        if (requestPermissionFragment == null) {
            requestPermissionFragment = new GuidePermissionFragment();
        }
        position = POSITION_REQ_PERMISSION;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Adding to the back stack makes the count non-zero, so onBackPressed uses its step
        // switch; going back also calls these methods, which push further entries instead of
        // popping.
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, requestPermissionFragment).commitAllowingStateLoss();
        toolbar.setVisibility(View.GONE);
    }

    /**
     * 启动设备选择
     */
    public void startDeviceType() {
        if (deviceTypeFragment == null) {
            deviceTypeFragment = new GuideTypeFragment();
        }
        position = POSITION_DEVICE_TYPE;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, deviceTypeFragment).commitAllowingStateLoss();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("添加设备");
        // The type page clears the arrow icon; startConnect restores it and makes it return to the
        // type page.
        toolbar.setNavigationIcon(null);
    }

    /**
     * Shows the wait-for-connection page (getting the device ready).
     */
    public void startWaitConnect() {
        if (waitConnectFragment == null) {
            waitConnectFragment = new WaitConnectDeviceFragment();
        }
        position = POSITION_WAIT_CONNECT;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, waitConnectFragment).commitAllowingStateLoss();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("添加设备");
    }

    /**
     * 启动设备连接
     */
    public void startConnect() {
        if (connectFragment == null)
            connectFragment = new GuideConnectFragment();
        position = POSITION_CONNECT;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.addToBackStack(null);
        transaction.replace(R.id.container, connectFragment).commitAllowingStateLoss();
        toolbar.setVisibility(View.VISIBLE);
        toolbar.setTitle("设备连接");
        toolbar.setNavigationOnClickListener(view -> startDeviceType());
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
    }

    @Override
    public void onBackPressed() {
        // Zero only until the first step after the intro, as nothing here pops the stack; then
        // back leaves the activity.
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            //回退栈为空时按默认方式返回
            super.onBackPressed();

        } else {
            switch (position) {
                case POSITION_INTRO:
                    finish();
                    break;
                case POSITION_REQ_PERMISSION:
                    startIntro();
                    break;
                case POSITION_DEVICE_TYPE:
                    startGuide();
                    break;
                case POSITION_WAIT_CONNECT:
                // Both the waiting and the connection steps go back to device type.
                case POSITION_CONNECT:
                    startDeviceType();
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the headset connection only if this activity is still the app's current one, so
        // the connection is kept when another activity has already taken over.
        if (CarApp.from(this).getCurrentActivity() == this) {
            HeadsetChecker.disconnectDevice();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-commits the current step on resume; the wait-for-connection step is not re-shown
        // here.
        switch (position) {
            case POSITION_CONNECT:
                startConnect();
                break;
            case POSITION_DEVICE_TYPE:
                startDeviceType();
                break;
            case POSITION_INTRO:
                startIntro();
                break;
            case POSITION_REQ_PERMISSION:
                startGuide();
                break;
            default:
                break;
        }
    }

    public void needPairDevice() {
        // Cancel only closes the dialog; "跳过" goes on to login without a device.
        new AlertDialog.Builder(this)
                .setMessage("未连接设备将只能使用部分功能")
                .setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {

                })
                .setPositiveButton("跳过", (dialogInterface, i) -> {
                    startLoginActivity();
                }).show();
    }

    public void startLoginActivity() {
        // Stores NORMAL_EXIT as "normal" in the default preferences before the guide hands over to
        // login.
        PreferenceManager.getDefaultSharedPreferences(this).edit().putString("NORMAL_EXIT", "normal").apply();
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Closes the guide when an activity it started returns RESULT_LOGIN_SUCCESS.
        if (resultCode == LoginActivity.RESULT_LOGIN_SUCCESS) {
            finish();
        }
    }

}
