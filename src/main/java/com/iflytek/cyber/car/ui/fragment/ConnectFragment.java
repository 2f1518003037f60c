/*
 * Guides the user to pair a XIAOFEI Bluetooth box and bring up the SPP link, then moves on to the
 * next screen. It runs inside either GuideActivity or AddDeviceActivity, remembered in onAttach.
 * The host decides where startDeviceFragment leads and whether the skip link shows.
 * onActivityCreated registers for SppController status callbacks and asks for fine location and
 * GPS. The connect button and onResume then look for a paired box through isBonded, which also
 * stores the device that insertDevice reads. Status 1 from SppController ends the flow, and the
 * callback is removed in startDeviceFragment and in onDestroy.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.ui.activity.AddDeviceActivity;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.ui.activity.LoginActivity;

import java.util.Set;

import moe.shizuku.preference.PreferenceManager;

public class ConnectFragment extends Fragment implements SppController.OnClientStatusCallback {

    public static final String KEY_DEVICE_ADDRESS = "device_address";

    private LinearLayout btnContent;
    private FrameLayout loadingContent;
    private ProgressBar loading;
    private TextView tvFailedTips;
    private ImageView ivTick;

    /**
     * Paired box found by isBonded. insertDevice reads its name, so isBonded must have returned
     * true first.
     */
    private BluetoothDevice bluetoothDevice;
    /**
     * Set only by openBluetooth; isBonded and checkBluetooth treat null as no Bluetooth.
     */
    private BluetoothAdapter adapter;

    private long startConnectTime;
    private long startA2dpTime;

    private Context context;

    private static final int REQUEST_LOGIN_CODE = 10015;

    private static final int CONNECT_STATUS_NONE = 0;
    private static final int CONNECT_STATUS_BONDED = 1;
    private static final int CONNECT_STATUS_DISCOVER = 2;
    private static final int REQUEST_LOCATION_CODE = 11001;
    private static final int REQUEST_GPS_CODE = 12001;

    private Handler bleHandler = new Handler();
    private Handler a2dpHandler = new Handler();

    private BluetoothA2dp a2dp;

    private int connectStatus = CONNECT_STATUS_NONE;

    private Button btnConnect;

    private TextView tvStatus;

    /**
     * At most one of these is set by onAttach, depending on the host; a null guide means the
     * add-device flow.
     */
    private AddDeviceActivity addDevice;
    private GuideActivity guide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        if (context instanceof GuideActivity) {
            guide = (GuideActivity) context;
        } else if (context instanceof AddDeviceActivity) {
            addDevice = (AddDeviceActivity) context;
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btnContent = view.findViewById(R.id.btn_content);
        loadingContent = view.findViewById(R.id.loading_content);
        loading = view.findViewById(R.id.loading);
        ivTick = view.findViewById(R.id.iv_tick);
        tvStatus = view.findViewById(R.id.tv_connect_status);
        tvFailedTips = view.findViewById(R.id.tv_failed_tips);
        TextView tvSkip = view.findViewById(R.id.tv_skip);
        tvSkip.setOnClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.skip_tips)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.skip_text, (dialog, which) -> {
                        startActivity(new Intent(context, LoginActivity.class));
                        getActivity().finish();
                    })
                    .show();
        });
        // The skip link, which leads to login and finishes the host, is shown only when the host
        // is GuideActivity.
        if (guide != null) {
            tvSkip.setVisibility(View.VISIBLE);
        } else {
            tvSkip.setVisibility(View.GONE);
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_FOUND);

        btnConnect = view.findViewById(R.id.btn_reconnect);
        btnConnect.setText(R.string.connect_device);
        btnConnect.setOnClickListener(v -> {
            // If the GPS provider is off, nothing is attempted and the GPS settings prompt is
            // shown instead. Otherwise Bluetooth is switched on first; openBluetooth also assigns
            // adapter, which isBonded needs.
            if (isLocationEnable()) {
                openBluetooth();
                // While SppController reports STATE_DISCONNECT, the user is sent to the system
                // Bluetooth settings to connect the box by hand. Cancelling asks again, through
                // needPairDevice, whether to leave.
                if (SppController.get().getState() == SppController.STATE_DISCONNECT) {
                    new AlertDialog.Builder(context)
                            .setMessage("未进行设备绑定，请在蓝牙设置界面找到以“XIAOFEI”开头的设备并进行手动连接")
                            .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                                needPairDevice();
                            })
                            .setPositiveButton("蓝牙设置", (dialog, which) -> {
                                Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
                                startActivity(intent);
                            })
                            .show();
                } else if (isBonded()) {
                    showConnecting();
                    // In the add-device flow, unless both the headset and SPP are already
                    // connected, the box is recorded and SPP is started; the status callback then
                    // finishes the flow. Under the guide, or with both links up, the next screen
                    // opens at once. If no box is paired, nothing happens.
                    if (guide == null && (!HeadsetChecker.get().isHeadsetConnected()
                            || SppController.get().getState() != SppController.STATE_CONNECT)) {
                        insertDevice();
                        connectSpp();
                    } else {
                        startDeviceFragment();
                    }
                }
            } else {
                openGpsSettings();
            }
        });
    }

    private void openBluetooth() {
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            adapter = bluetoothManager.getAdapter();
        }
        if (adapter != null) {
            if (!adapter.isEnabled()) {
                // enable() only starts switching Bluetooth on and returns at once, so the adapter
                // may still be off when the following checks run.
                adapter.enable();
            }
        }
    }

    /**
     * Records the paired XIAOFEI box as the old holder, since HeadsetChecker brings SPP up only for
     * a recorded box. An existing record is left as it is.
     */
    private void insertDevice() {
        ConnectDevice device = new ConnectDevice();
        device.prefix = "XIAOFEI";
        device.pageID = ConnectDevice.PAGE_TYPE_COMMON;
        device.protocolVersion = ConnectDevice.DEVICE_TYPE_HOLDER_OLD;
        device.name = bluetoothDevice.getName();
        device.naviType = ConnectDevice.NAVI_TYPE_DEFAULT;
        device.lastTime = System.currentTimeMillis();
        new BluetoothHelper(context).insert(device);
    }

    /**
     * HeadsetChecker is given the activity to start SPP. It works from the record written by
     * insertDevice, so insertDevice runs first at both call sites.
     */
    private void connectSpp() {
        //connect spp
        HeadsetChecker.get().init(getActivity());
    }

    /**
     * Scans bonded devices and takes the first whose name starts with XIAOFEI and does not contain
     * BLE, storing it in bluetoothDevice. Returns false while adapter is null, which holds until
     * openBluetooth has run, for example in onResume before any button press.
     */
    private boolean isBonded() {
        if (adapter == null) return false;
        Set<BluetoothDevice> connectedDevices = adapter.getBondedDevices();
        for (BluetoothDevice device : connectedDevices) {
            if (device.getName() != null
                    && device.getName().indexOf("XIAOFEI") == 0
                    && !device.getName().contains("BLE")) {
                bluetoothDevice = device;
                return true;
            }
        }
        return false;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Registered here and removed in startDeviceFragment and onDestroy.
        SppController.get().setOnStatusCallback(this);
        if (checkBluetooth()) {
            btnConnect.setText(getString(R.string.connect_device));
        }
        // A result other than 0 (PERMISSION_GRANTED) means fine location is not granted. If
        // Android reports a rationale should be shown, a dialog explains before the request.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != 0) {
            if (shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.need_location_permission)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
                        })
                        .show();
            } else {
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
            }
        }
        // The connect button also requires the GPS provider, so it is prompted for here at start.
        if (!isLocationEnable()) {
            openGpsSettings();
        }
    }

    private void openGpsSettings() {
        new AlertDialog.Builder(context)
                .setMessage(R.string.need_gps_location)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(R.string.open_gps_settings, (dialog, which) -> {
                    Intent intent = new Intent();
                    intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // When the user returns from settings, onResume runs again and re-checks
                    // pairing; GPS itself is re-checked on the next button press.
                    startActivityForResult(intent, REQUEST_GPS_CODE);
                })
                .show();
    }

    /**
     * Only the GPS provider counts; network location alone is treated as off.
     */
    private boolean isLocationEnable() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager != null && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private boolean checkBluetooth() {
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Swaps the button area for the spinner and the connecting text.
     */
    private void showConnecting() {
        ivTick.setVisibility(View.GONE);
        btnContent.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        loadingContent.setVisibility(View.VISIBLE);
        tvStatus.setText(R.string.connect_car_device);
    }

    /**
     * Confirms leaving without pairing. Cancel backs out of the host through onBackPressed; the
     * other button only closes the dialog, so the user stays to pair.
     */
    private void needPairDevice() {
        new AlertDialog.Builder(context)
                .setMessage("未配对蓝牙前，支架无法正常使用，确认取消配对吗？")
                .setNegativeButton(android.R.string.cancel, (dialog, which) -> {
                    if (guide != null) {
                        guide.onBackPressed();
                    } else {
                        addDevice.onBackPressed();
                    }
                })
                .setPositiveButton("继续配对", (dialog, which) -> {

                })
                .show();
    }

    /**
     * Acts only when the host is CarApp's current activity, so a fragment in a background host
     * moves nowhere. Under the guide it saves NORMAL_EXIT as normal in the default preferences,
     * opens login and finishes the guide. Under AddDeviceActivity it opens DeviceActivity with
     * FLAG_ACTIVITY_CLEAR_TOP, which drops activities above an existing DeviceActivity in the
     * task. The status callback is removed either way, so later SPP events no longer reach this
     * fragment.
     */
    private void startDeviceFragment() {
        if (guide != null && getActivity() != null
                && CarApp.from(getActivity()).getCurrentActivity() == guide) {
            PreferenceManager.getDefaultSharedPreferences(getActivity())
                    .edit()
                    .putString("NORMAL_EXIT", "normal")
                    .apply();
            startActivity(new Intent(context, LoginActivity.class));
            guide.finish();
        } else if (addDevice != null && getActivity() != null
                && CarApp.from(getActivity()).getCurrentActivity() == addDevice) {
            Intent intent = new Intent(context, DeviceActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        SppController.get().removeStatusCallback(this);
    }

    /**
     * Brings the button back, labelled reconnect. The failure tip is shown only for a timeout and
     * is not hidden again here.
     */
    private void showConnectFailed(boolean timeout) {
        loadingContent.setVisibility(View.GONE);
        btnContent.setVisibility(View.VISIBLE);
        btnConnect.setText(R.string.reconnect);
        if (timeout) {
            tvFailedTips.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStatusCallback(int status) {
        // Status 1 shows the success text and ends the flow through startDeviceFragment; status 3
        // only updates the text; other values are ignored.
        if (status == 1) {
            tvStatus.setText("连接成功");
            startDeviceFragment();
        } else if (status == 3) {
            tvStatus.setText("正在连接支架设备");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running discovery and closes the A2DP proxy if one was obtained. It also
        // unregisters the callback in case startDeviceFragment never ran.
        if (adapter != null && adapter.isDiscovering()) {
            adapter.cancelDiscovery();
        }
        SppController.get().removeStatusCallback(this);
        if (adapter != null && a2dp != null) {
            adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Also runs on return from the Bluetooth settings opened by the button, so a box paired
        // there is picked up. Under the guide it moves on at once. Under AddDeviceActivity it
        // starts SPP unless the headset and SPP are both connected. Either branch runs only when
        // the host is CarApp's current activity.
        if (isBonded()) {
            showConnecting();
            if (guide != null && getActivity() != null
                    && CarApp.from(getActivity()).getCurrentActivity() == guide) {
                startDeviceFragment();
            } else if (addDevice != null && getActivity() != null
                    && CarApp.from(getActivity()).getCurrentActivity() == addDevice) {
                if (!HeadsetChecker.get().isHeadsetConnected()
                        || SppController.get().getState() != SppController.STATE_CONNECT) {
                    insertDevice();
                    connectSpp();
                    showConnecting();
                } else {
                    startDeviceFragment();
                }
            }
        }
    }
}
