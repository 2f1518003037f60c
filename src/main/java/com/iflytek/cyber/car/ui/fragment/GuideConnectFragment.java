/*
 * Guide screen step that looks for Bluetooth devices whose names begin with the selected device's
 * prefix, lists them and connects to the one the user taps. A receiver registered in onViewCreated
 * adds devices as they are found, restarts discovery when the adapter turns on, and switches to a
 * retry layout when discovery ends with nothing found. Already paired devices are added each time
 * discovery starts. BluetoothConnect makes the connection, and its callbacks update the row state,
 * turn item clicks on or off, or save the device and move on to the login screen. The host must be
 * GuideActivity, whose device field supplies the prefix and type data.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.provider.Settings;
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
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.BluetoothConnect;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.ui.activity.LoginActivity;
import com.iflytek.cyber.car.ui.adapter.DeviceConnectAdapter;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.Set;

import moe.shizuku.preference.PreferenceManager;

/**
 * 引导页的连接碎片
 */
public class GuideConnectFragment extends Fragment implements BluetoothConnect.BluetoothConnectListener, DeviceConnectAdapter.OnItemClickListener {
    private Context context;
    private LinearLayout contentLayout; //扫描设备界面
    private RelativeLayout retryLayout; //重试界面
    private RecyclerView deviceList;    //设备列表
    private TextView statusText;    //状态文本
    private Button reconnectBtn;   //重新连接按钮

    private BluetoothConnect bc;
    private GuideActivity guide;
    private BluetoothAdapter bluetoothAdapter;
    private DeviceConnectAdapter adapter;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast throws if any other activity hosts this fragment.
        guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_guide_connect, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        deviceList = view.findViewById(R.id.list_device);
        statusText = view.findViewById(R.id.text_status);
        contentLayout = view.findViewById(R.id.layout_content);
        retryLayout = view.findViewById(R.id.layout_retry);
        reconnectBtn = view.findViewById(R.id.btn_reconnect);

        bc = new BluetoothConnect(guide, this);
        // Starts empty; devices are added from bonded devices and discovery broadcasts.
        adapter = new DeviceConnectAdapter(guide, guide.device.typeId, new ArrayList<>());
        deviceList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        deviceList.setAdapter(adapter);

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        // Registered here and unregistered in onDestroyView, so it lives only as long as the view.
        context.registerReceiver(a2dpReceiver, filter);

        // If the adapter was off, the receiver's STATE_ON case calls showDiscovering again once it
        // has turned on.
        openBluetoothToScan();
        showDiscovering();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        context.unregisterReceiver(a2dpReceiver);
        bc.destroy();
    }

    private void openBluetoothToScan() {
        BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bm != null) {
            bluetoothAdapter = bm.getAdapter();
        }
        // Enables Bluetooth only when it is off; bluetoothAdapter stays null when there is no
        // Bluetooth manager.
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
    }

    private final BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                L.e("state:" + state);
                if (state == BluetoothAdapter.STATE_ON) {
                    showDiscovering();
                }
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {    //扫描到某个蓝牙设备
                //获取蓝牙设备
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                if (device == null || device.getName() == null) {
                    return;
                }
                // Keeps names that start with the prefix and do not contain BLE, e.g. with prefix
                // ABC, ABC-01 is added and ABC-BLE is skipped.
                if (device.getName().startsWith(guide.device.prefix) && !device.getName().contains("BLE")) {
                    adapter.addDevices(device);
                }
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {   //扫描结束
                // With nothing found, shows the retry layout; its button switches back and starts
                // discovery again, and the listener is set anew on each empty finish.
                if (adapter.devices == null || adapter.devices.size() == 0) {
                    L.e("扫描结束，未找到设备");
                    contentLayout.setVisibility(View.GONE);
                    retryLayout.setVisibility(View.VISIBLE);
                    reconnectBtn.setOnClickListener(view -> {
                        contentLayout.setVisibility(View.VISIBLE);
                        retryLayout.setVisibility(View.GONE);
                        showDiscovering();
                    });
                } else {
                    // Shows the device count and removes the search icon.
                    statusText.setText("已为您找到" + adapter.devices.size() + "个可连接设备");
                    statusText.setCompoundDrawables(null, null, null, null);
                }
            }
        }
    };

    @Override
    public void disconnectSuccess() {
        // After BluetoothConnect reports a disconnect, asks it to connect again.
        bc.bluetoothConnect();
    }

    @Override
    public void disconnectTargetSuccess() {
    }

    @Override
    public void disconnectLast() {
    }

    @Override
    public void openBluetooth() {
    }

    @Override
    public void findTarget() {
    }

    @Override
    public void alreadyConnect() {
        // Already connected: sets up HeadsetChecker and goes to login without saving a device
        // record.
        HeadsetChecker.get().init(guide);
        startLoginActivity();
    }

    @Override
    public void connectSuccess(BluetoothDevice device) {
        // Saves the device before leaving for the login screen.
        insertDevice(device);
        startLoginActivity();
    }

    @Override
    public void connectFailed() {
        // Stops discovery, marks the row that was connecting, and turns taps back on so the user
        // can retry.
        showConnectFailed();
        adapter.setOnItemClickListener(this);
        Toast.makeText(context, "连接超时，请重试", Toast.LENGTH_LONG).show();
    }

    @Override
    public void connectTarget() {
        // Turns row taps off while a connection is in progress, so a second device cannot be
        // tapped meanwhile.
        adapter.setOnItemClickListener(null);
    }

    @Override
    public void discoveryFinish() {
    }

    @Override
    public void manualDisconnect() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("未进行设备绑定，请在蓝牙设置界面找到以“XIAOFEI”开头的设备并进行手动连接");
        // Cancel tells BluetoothConnect to stop connecting; the other button opens the system
        // Bluetooth settings.
        builder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> bc.cancelConnect());
        builder.setPositiveButton("蓝牙设置", (dialogInterface, i) -> startActivity(new Intent(Settings.ACTION_BLUETOOTH_SETTINGS)));
        builder.show();
    }

    //插入设备数据
    private void insertDevice(BluetoothDevice device) {
        // Copies prefix, page, protocol, type and navigation data from the guide's device, adds
        // the found device's name and the current time, and stores the record through a new
        // BluetoothHelper.
        ConnectDevice d = new ConnectDevice();
        d.prefix = guide.device.prefix;
        d.pageID = guide.device.pageID;
        d.protocolVersion = guide.device.protocolVersion;
        d.name = device.getName();
        d.typeId = guide.device.typeId;
        d.naviType = guide.device.naviType;
        if (guide.device.typeId != null)
            d.typeId = guide.device.typeId;
        d.lastTime = System.currentTimeMillis();
        BluetoothHelper helper = new BluetoothHelper(guide);
        helper.insert(d);
    }

    private void startLoginActivity() {
        // Acts only while the guide is still the app's current activity, so a late callback after
        // leaving the screen does not open login; it records NORMAL_EXIT before finishing the
        // guide.
        if (guide == null || CarApp.from(guide).getCurrentActivity() != guide) {
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(guide).edit().putString("NORMAL_EXIT", "normal").apply();
        startActivity(new Intent(context, LoginActivity.class));
        guide.finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops a discovery still running when the fragment is destroyed.
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }
        bc.destroy();
    }

    //显示正在查找界面
    private void showDiscovering() {
        // setCompoundDrawables draws nothing without bounds, so they are set to the icon's minimum
        // size first.
        Drawable drawable = ContextCompat.getDrawable(context, R.mipmap.ic_search);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        statusText.setText("正在查找中......");
        statusText.setCompoundDrawables(null, null, drawable, null);
        bluetoothAdapter.startDiscovery();
        adapter.setOnItemClickListener(this);
        getBondedDevice();
    }

    //显示连接失败提示
    private void showConnectFailed() {
        bluetoothAdapter.cancelDiscovery();
        // Applies state value 2 to the row at the adapter's connectPosition, where showConnectA2dp
        // uses 1 for the tapped row.
        adapter.setConnect(2, adapter.connectPosition);
        adapter.notifyDataSetChanged();
    }

    //显示连接中状态
    private void showConnectA2dp(int position) {
        adapter.setConnect(1, position);
        adapter.notifyDataSetChanged();
    }

    //获取已配对的设备
    private void getBondedDevice() {
        Set<BluetoothDevice> devices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice device : devices) {
            // Paired devices are filtered by prefix only; unlike found devices, names containing
            // BLE are not excluded.
            if (device != null && device.getName() != null && device.getName().startsWith(guide.device.prefix)) {
                adapter.addDevices(device);
            }
        }
    }

    //点击列表连接指定设备
    @Override
    public void onItemClick(int position, BluetoothDevice device) {
        // Marks the tapped row before handing the device to BluetoothConnect.
        showConnectA2dp(position);
        bc.connect(device);
    }
}
