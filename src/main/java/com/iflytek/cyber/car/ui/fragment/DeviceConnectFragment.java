/*
 * Scans for Bluetooth devices whose names start with the prefix of the DeviceActivity's current
 * device type, and lets the user pick one to connect. onViewCreated builds the list adapter from
 * BluetoothHelper records, registers a2dpReceiver, switches Bluetooth on and starts discovery
 * through showDiscovering, which also adds bonded devices. The receiver adds matching scan results
 * and restarts discovery once the radio turns on. When a scan ends it shows either the device
 * count or a retry layout. A tap marks the row and calls connect on the activity's bc, while the
 * public connectTarget, connectFailed and showNoConnect methods let callers drive the row status
 * and whether taps are accepted.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.device.phone.ScreenUtils;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.adapter.DeviceConnectAdapter;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Set;

public class DeviceConnectFragment extends Fragment implements DeviceConnectAdapter.OnItemClickListener {
    /**
     * Request code for the location-permission request; onRequestPermissionsResult restarts
     * discovery only when a result carries this same code.
     */
    private static final int REQUEST_LOCATION_CODE = 0x2af9;

    private RecyclerView deviceList;
    private TextView statusText;
    private Context context;
    private DeviceConnectAdapter adapter;
    private DeviceActivity activity;
    private BluetoothAdapter bluetoothAdapter;
    private RelativeLayout retryLayout;
    private LinearLayout contentLayout;
    private Button reconnectBtn;

    /**
     * Drives the scan UI from system Bluetooth broadcasts; it is registered in onViewCreated and
     * unregistered in onDestroyView, so it fires only while the view exists.
     */
    private final BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                L.e("state:" + state);
                // enable() in openBluetoothToScan returns before the radio is on, so a scan
                // started right after it may not run; reaching STATE_ON starts discovery again.
                if (state == BluetoothAdapter.STATE_ON) {
                    showDiscovering();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Only devices whose name starts with the prefix of the activity's current device
                // are listed; devices that report no name are skipped before the prefix test.
                if (device != null && device.getName() != null && device.getName().startsWith(activity
                        .device.prefix)) {
                    // Scan results whose name contains BLE are dropped, while the bonded-device
                    // pass in getBondedDevice applies only the prefix test.
                    if (!device.getName().contains("BLE")) {
                        adapter.addDevices(device);
                    }
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                // An empty result hides the list and shows the retry layout; the retry button
                // restores the list and calls showDiscovering, which starts a new scan.
                if (adapter.devices == null || adapter.devices.size() == 0) {
                    L.e("扫描结束，未找到设备");
                    contentLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    reconnectBtn.setOnClickListener(v -> {
                        contentLayout.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        showDiscovering();
                    });
                } else {
                    // With 3 matches, for example, the status reports 3 connectable devices, and
                    // the search icon set by showDiscovering is removed to show that the scan is
                    // over.
                    statusText.setText("已为您找到" + adapter.devices.size() + "个可连接设备");
                    statusText.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The host must be a DeviceActivity, or the cast throws; the receiver, the adapter setup
        // and item clicks all read its device and bc fields.
        activity = (DeviceActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        deviceList = view.findViewById(R.id.list_device);
        statusText = view.findViewById(R.id.text_status);
        contentLayout = view.findViewById(R.id.layout_content);
        retryLayout = view.findViewById(R.id.layout_retry);
        reconnectBtn = view.findViewById(R.id.btn_reconnect);
        // The adapter starts with the activity's device type id and the records queried from
        // BluetoothHelper; scanned and bonded devices are added to it later through addDevices.
        adapter = new DeviceConnectAdapter(activity, activity.device.typeId, new BluetoothHelper
                (activity).query());
        deviceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager
                .VERTICAL, false));
        deviceList.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // The receiver is registered before the scan starts, so no ACTION_FOUND result from the
        // first discovery is missed.
        context.registerReceiver(a2dpReceiver, filter);

        // Bluetooth is switched on first because showDiscovering calls startDiscovery on
        // bluetoothAdapter, which openBluetoothToScan assigns.
        openBluetoothToScan();
        showDiscovering();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(a2dpReceiver);
    }

    //打开蓝牙
    private void openBluetoothToScan() {
        // bluetoothAdapter stays null when the system has no Bluetooth service or adapter, and
        // enable() is requested only when the radio is off.
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context
                .BLUETOOTH_SERVICE);
        if (manager != null) {
            bluetoothAdapter = manager.getAdapter();
        }
        if (bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
            }
        }
    }

    /**
     * Shows the searching state, starts a discovery whose results arrive through the receiver,
     * accepts item taps again, and adds bonded matching devices so that paired devices are listed
     * even if they are not discoverable.
     */
    private void showDiscovering() {
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_search);
        //必须设置图片大小，否则不显示
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        statusText.setText("正在查找中......");
        statusText.setCompoundDrawables(null, null, drawable, null);
        statusText.setCompoundDrawablePadding(ScreenUtils.dpToPx(5));
        bluetoothAdapter.startDiscovery();
        adapter.setOnItemClickListener(this);
        getBondedDevice();
    }

    //连接失败
    private void showConnectFailed() {
        // Discovery is cancelled, then the row the adapter holds as connectPosition gets status 2,
        // the code this fragment uses for failure; showConnectA2dp uses 1 and showNoConnect uses
        // 0.
        bluetoothAdapter.cancelDiscovery();
        adapter.setConnect(2, adapter.connectPosition);
        adapter.notifyDataSetChanged();
    }

    /**
     * Marks the tapped row with status 1, then redraws every row with notifyDataSetChanged.
     */
    private void showConnectA2dp(int position) {
        adapter.setConnect(1, position);
        adapter.notifyDataSetChanged();
    }

    //显示未连接状态
    public void showNoConnect() {
        // Resets the row the adapter last recorded as connectPosition to status 0.
        adapter.setConnect(0, adapter.connectPosition);
        adapter.notifyDataSetChanged();
    }

    public void disconnectLast() {
    }


    public void connectTarget() {
        // Removing the listener makes the list ignore taps while a connection is under way;
        // connectFailed and showDiscovering set it back.
        adapter.setOnItemClickListener(null);
    }

    public void connectFailed() {
        // The row is marked failed and discovery stopped, then taps are accepted again so that
        // another device can be chosen.
        showConnectFailed();
        adapter.setOnItemClickListener(this);
        Toast.makeText(context, "连接超时，请重试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A discovery that is not cancelled keeps running in the system after the fragment is
        // gone, so it is stopped here; the null check covers devices without Bluetooth.
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isDiscovering())
                bluetoothAdapter.cancelDiscovery();
        }
    }

    private void getBondedDevice() {
        // This runs on every showDiscovering call, so each retry or STATE_ON broadcast passes the
        // bonded set to addDevices again.
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            if (device != null && device.getName() != null && device.getName().startsWith
                    (activity.device.prefix)) {
                adapter.addDevices(device);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // On Android 6 and later, discovery results need location permission, so it is requested
        // once the activity exists. When a rationale is due, a dialog explains first and OK asks
        // again, while Cancel leaves the permission denied.
        if (ContextCompat.checkSelfPermission(context, Manifest.permission
                .ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            if (shouldShowRequestPermissionRationale(Manifest.permission
                    .ACCESS_FINE_LOCATION)) {
                new AlertDialog.Builder(context)
                        .setMessage(R.string.need_location_permission)
                        .setNegativeButton(android.R.string.cancel, null)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                            requestPermissions(new String[]{Manifest
                                    .permission
                                    .ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
                        })
                        .show();
            } else {
                requestPermissions(new String[]{Manifest
                        .permission
                        .ACCESS_FINE_LOCATION}, REQUEST_LOCATION_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Discovery restarts only for this request code with a first result of granted, and only
        // when the view and bluetoothAdapter exist, because showDiscovering touches statusText,
        // the list adapter and bluetoothAdapter.
        if (requestCode == REQUEST_LOCATION_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED
                && getView() != null && bluetoothAdapter != null) {
            showDiscovering();
        }
    }

    /**
     * Item点击事件
     *
     * @param position 位置
     * @param device   设备
     */
    @Override
    public void onItemClick(int position, BluetoothDevice device) {
        // Reconnect state 1 only produces a wait message here; the row is still marked and the
        // connect call still runs.
        if (CarApp.from(activity).getReconnectState() == 1) {
            Toast.makeText(activity, "正在读取设备信息，请稍后...", Toast
                    .LENGTH_SHORT).show
                            ();
        }
        // The row is marked before connect is called on the activity's bc with the tapped device.
        showConnectA2dp(position);
        activity.bc.connect(device);
    }

    public void openBluetooth() {
    }
}
