/*
 * Shows the device records stored through BluetoothHelper and lets the user connect, delete or add
 * a device, or open its settings, with HeadsetChecker and SppController supplying the current
 * connection state. queryBluetoothList rebuilds the list when the view is created, when
 * SppController reports a status, after a delete, and when a 3-second poll finds changed names or
 * connection flags. Taps and long presses are checked against HeadsetChecker's connected device.
 * Connecting a new device while another is connected needs confirmation. Depending on isNewDevice
 * and hasAtDisconnect, the code then calls a disconnect method on the activity's bc or sends the
 * user to DeviceHintActivity.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.DeviceHintActivity;
import com.iflytek.cyber.car.ui.adapter.DeviceAdapter;
import com.iflytek.cyber.car.util.logger.L;

import java.util.List;

public class DeviceListFragment extends Fragment implements DeviceAdapter.OnItemClickListener
        , SppController.OnClientStatusCallback, View.OnClickListener {
    private DeviceActivity activity;

    private Context context;
    private RecyclerView deviceList;
    private LinearLayout settingLayout;
    private LinearLayout addLayout;
    private AlertDialog.Builder deviceDialog;
    private boolean isAccessSetting = false;
    /**
     * mHandler and mRunnable form a 3-second polling loop, and devices holds the list last shown,
     * which the loop compares against.
     */
    Handler mHandler = new Handler();
    Runnable mRunnable;
    List<ConnectDevice> devices;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        activity = (DeviceActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // From here until onDestroyView removes it, the fragment receives SppController status
        // changes, and each change rebuilds the list.
        SppController.get().setOnStatusCallback(this);
        activity.setToolBarText("设备列表");
        deviceList = view.findViewById(R.id.list_device);
        settingLayout = view.findViewById(R.id.layout_setting);
        addLayout = view.findViewById(R.id.layout_add);
        settingLayout.setOnClickListener(this);
        addLayout.setOnClickListener(this);
        queryBluetoothList();

        // Each run reloads from BluetoothHelper and rebuilds the list only when the fragment is
        // visible and the lists differ; it always reschedules itself, so the loop keeps running
        // while hidden until onDestroyView removes it.
        mRunnable = () -> {
            List<ConnectDevice> devices2 = new BluetoothHelper(activity).query();
            if (isVisible() && !compareBluetoothList(devices, devices2)) {
                queryBluetoothList();
            }
            mHandler.postDelayed(mRunnable, 3000);
        };
        mHandler.postDelayed(mRunnable, 3000);
    }

    private void queryBluetoothList() {
        // Each call sets a new layout manager and a new DeviceAdapter instead of updating the old
        // ones, so the click listener is attached again every time. devices is replaced with the
        // list the poll compares against.
        devices = new BluetoothHelper(activity).query();
        L.e("devices size:" + devices.size());
        deviceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .VERTICAL, false));
        DeviceAdapter deviceAdapter = new DeviceAdapter(activity, devices);
        deviceAdapter.setOnItemClickListener(this);
        deviceList.setAdapter(deviceAdapter);
    }

    /**
     * Returns true only when both lists are non-null, equal in length, and match on name and
     * isConnected index by index, so order counts: [A on, B off] against [B off, A on] fails at
     * index 0 and triggers a rebuild; a null list always counts as changed.
     */
    private boolean compareBluetoothList(List<ConnectDevice> devices1, List<ConnectDevice>
            devices2) {
        if (devices1 != null && devices2 != null && devices1.size() == devices2.size()) {
            for (int i = 0; i < devices1.size(); i++) {
                if (!devices1.get(i).name.equals(devices2.get(i).name)) {
                    return false;
                }
                if (!devices1.get(i).isConnected.equals(devices2.get(i).isConnected)) {
                    return false;
                }
            }
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The poll and the status callback stop together with the view, since both call
        // queryBluetoothList, which needs deviceList.
        mHandler.removeCallbacks(mRunnable);
        SppController.get().removeStatusCallback(this);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onItemClick(ConnectDevice device) {
        // The tapped device becomes the activity's current device before any check, even when it
        // is already connected; nothing else happens for a connected device.
        activity.device = device;
        if (!device.isConnected) {
            // Reconnect state 1 blocks the connect attempt and shows only a wait message.
            if (CarApp.from(activity).getReconnectState() == 1) {
                Toast.makeText(activity, "正在读取设备信息，请稍后...", Toast
                        .LENGTH_SHORT).show
                                ();
                return;
            }
            // There are three cases. If the connected headset has the tapped name,
            // HeadsetChecker.init runs again. If a different headset is connected, the user
            // confirms first. If no headset is connected, connect is called on activity.bc with
            // the name.
            if (HeadsetChecker.get().isHeadsetConnected()) {
                if (HeadsetChecker.get().connectDevice != null && HeadsetChecker.get()
                        .connectDevice.name != null && HeadsetChecker.get().connectDevice
                        .name.equals(device.name)) {
                    HeadsetChecker.get().init(activity);
                    Toast.makeText(activity, "连接设备，请稍后...", Toast
                                          .LENGTH_SHORT)
                         .show();
                } else {
                    deviceDialog = new AlertDialog.Builder(activity)
                            .setTitle("提示")
                            .setMessage("当前有设备处于连接状态，连接新的设备会使当前连接断开，是否继续？")
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                            })
                            .setPositiveButton("确定", (dialog, which) -> {
                                L.e("isNewDevice：" + HeadsetChecker.get().isNewDevice()
                                        + " hasAtDisconnect:" + HeadsetChecker.get()
                                        .hasAtDisconnect());
                                // When isNewDevice and hasAtDisconnect are both false, the user is
                                // sent to DeviceHintActivity; otherwise disconnectA2dp is called
                                // on activity.bc for HeadsetChecker's device.
                                if (!HeadsetChecker.get().isNewDevice() && !HeadsetChecker.get()
                                        .hasAtDisconnect()) {
                                    isAccessSetting = true;
                                    startActivity(new Intent(getContext(),
                                            DeviceHintActivity.class));
                                } else {
                                    activity.bc.disconnectA2dp(HeadsetChecker.get().device);
                                }
                            });
                    deviceDialog.show();
                }

            } else {
                activity.bc.connect(activity.device.name);
            }
        }
    }

    @Override
    public void onItemLongClick(ConnectDevice item) {
        L.e("长按");
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("是否删除此设备？")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                })
                .setPositiveButton("确定", (dialog, which) -> {

                    // For the connected device, if isNewDevice or hasAtDisconnect is true,
                    // disconnectTarget on activity.bc runs before HeadsetChecker.disconnectDevice.
                    // If both are false, only disconnectDevice runs, and DeviceHintActivity opens
                    // after the list is reloaded.
                    if (HeadsetChecker.get().connectDevice != null && HeadsetChecker
                            .get().connectDevice.name.equals(item.name)
                                && (HeadsetChecker.get().isNewDevice() || HeadsetChecker
                            .get().hasAtDisconnect())) {
                        activity.bc.disconnectTarget(HeadsetChecker.get().device);
                        HeadsetChecker.get().disconnectDevice(activity);
                        new BluetoothHelper(activity).delete(item.name);
                        queryBluetoothList();
                    } else if (HeadsetChecker.get().connectDevice != null && HeadsetChecker.get()
                                    .connectDevice.name.equals(item.name)
                                    && !HeadsetChecker.get().isNewDevice()
                                    && !HeadsetChecker.get().hasAtDisconnect()) {
                        HeadsetChecker.get().disconnectDevice(activity);
                        new BluetoothHelper(activity).delete(item.name);
                        queryBluetoothList();
                        isAccessSetting = true;
                        startActivity(new Intent(activity, DeviceHintActivity.class));
                    } else {
                        // A device that is not the connected one is only removed through
                        // BluetoothHelper, and then the list is rebuilt.
                        new BluetoothHelper(activity).delete(item.name);
                        queryBluetoothList();
                    }
                })
                .show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears any callback still queued, including a pending poll run, when the fragment itself
        // is destroyed.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (deviceDialog != null) {
            AlertDialog alertDialog = deviceDialog.show();
            if (alertDialog.isShowing()) {
                alertDialog.dismiss();
            }
        }
    }

    @Override
    public void onStatusCallback(int status) {
        // Any status value triggers a full reload from BluetoothHelper.
        queryBluetoothList();
    }

    @Override
    public void onClick(View v) {
        if (v == addLayout) {
            // Adding a device follows the same confirm rule as tapping one, but the positive
            // branch calls disconnectTarget instead of disconnectA2dp; with no headset connected,
            // startType is called on the activity directly.
            if (HeadsetChecker.get().isHeadsetConnected()) {
                deviceDialog = new AlertDialog.Builder(activity)
                        .setTitle("提示")
                        .setMessage("当前有设备处于连接状态，连接新的设备会使当前连接断开，是否继续？")
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                        })
                        .setPositiveButton("确定", (dialog, which) -> {
                            L.e("isNewDevice：" + HeadsetChecker.get().isNewDevice()
                                    + " hasAtDisconnect:" + HeadsetChecker.get()
                                    .hasAtDisconnect());
                            if (!HeadsetChecker.get().isNewDevice() && !HeadsetChecker.get()
                                    .hasAtDisconnect()) {
                                isAccessSetting = true;
                                startActivity(new Intent(getContext(),
                                        DeviceHintActivity.class));
                            } else {
                                activity.bc.disconnectTarget(HeadsetChecker.get().device);
                            }
                        });
                deviceDialog.show();
            } else {
                activity.startType();
            }
        } else if (v == settingLayout) {
            // Settings open only when SppController reports STATE_CONNECT and HeadsetChecker has a
            // connected device, which becomes activity.device before startSetting; otherwise a
            // toast says no device is connected.
            if (SppController.get().getState() == SppController.STATE_CONNECT
                    && HeadsetChecker.get().connectDevice != null) {
                activity.device = HeadsetChecker.get().connectDevice;
                activity.startSetting();
            } else {
                Toast.makeText(context, "没有连接的设备", Toast.LENGTH_LONG).show();
            }
        }
    }
}
