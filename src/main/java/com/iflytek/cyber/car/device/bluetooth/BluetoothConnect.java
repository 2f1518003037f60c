/*
 * Drives a step-by-step A2DP connection from this phone to one headset, given either as a
 * BluetoothDevice or by name, and reports each step to a BluetoothConnectListener. connect sets
 * the target and calls openBluetooth, which either switches the adapter on and waits for the
 * STATE_ON broadcast or goes straight to bluetoothOk. bluetoothOk compares the target with the
 * device HeadsetChecker has recorded and then reports it as already connected, disconnects the
 * other device, or moves on to discovery and connectA2dp. The connectState field is shared by
 * these calls, the broadcast receiver and the timer, and most receiver branches act only when it
 * matches the step in progress. A 30-second timer started in connectA2dp fails the attempt unless
 * a connected broadcast or the profile proxy stops it first, and destroy unregisters the receiver
 * and releases the proxy.
 */
package com.iflytek.cyber.car.device.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.util.logger.L;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Set;

public class BluetoothConnect {
    /**
     * Steps of the sequence kept in connectState; DONE means no attempt is in progress, and the
     * constructor starts there.
     */
    public static final int START = 0;
    public static final int OPEN_BLUETOOTH = 1;
    public static final int FIND_LAST = 2;
    public static final int DISCONNECT_LAST = 3;
    public static final int FIND_TARGET = 4;
    public static final int CONNECT_TARGET = 5;
    public static final int DONE = 6;
    /**
     * Step set by disconnectTarget; it differs from DISCONNECT_LAST only in which listener
     * callback the disconnect broadcast triggers.
     */
    private static final int DISCONNECT_TARGET = 7;
    /**
     * Written by the entry points, the receiver and the timer, and read by the receiver to decide
     * whether a broadcast belongs to the current attempt.
     */
    public int connectState;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * A2DP proxy kept after connectA2dp hands a device to connectDevice; a replaced proxy is
     * closed, and destroy closes the last one.
     */
    private BluetoothA2dp a2dp;
    private Activity context;
    /**
     * Device being disconnected; disconnect broadcasts are matched to it by address.
     */
    private BluetoothDevice lastDevice;
    /**
     * One of targetDevice and targetName drives an attempt: the device overload of connect sets
     * the name to null and the name overload clears the device, and a name search fills
     * targetDevice once discovery finds it.
     */
    private BluetoothDevice targetDevice;
    private String targetName;
    private BluetoothConnectListener listener;
    private Handler timingHandler;
    private TimeRunnable timingRunnable;
    /**
     * Time at which connectA2dp began, used by TimeRunnable to measure the 30-second limit.
     */
    private long startConnectTime;
    //重复扫描标识
    private boolean isRepeatDisCovering;

    private final BroadcastReceiver a2dpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                //蓝牙开关已打开
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                L.e("state:" + state + " connectState:" + connectState);
                // Resumes only while openBluetooth is waiting for the adapter it enabled; the
                // adapter turning on while no attempt runs is ignored.
                if (state == BluetoothAdapter.STATE_ON && connectState == OPEN_BLUETOOTH) {
                    L.e("2222222222222222");
                    if (targetDevice != null) {
                        bluetoothOk(targetDevice);
                    } else {
                        bluetoothOk(targetName);
                    }
                }

            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                // Discovery has found a device. Get the BluetoothDevice
                // object and its info from the Intent.
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // Unnamed devices are skipped because the target is matched by name.
                if (device.getName() == null) {
                    return;
                }

                //正在扫描狀態且扫出目标设备
                if (connectState == FIND_TARGET &&
                        device.getName().equals(targetName) && !device.getName().contains("BLE")) {
                    // A target whose name contains BLE is never matched. Discovery is cancelled
                    // after connectA2dp has moved the state to CONNECT_TARGET, so the finish
                    // broadcast then matches neither FIND_TARGET branch.
                    targetDevice = device;
                    connectA2dp(targetDevice);
                    if (bluetoothAdapter.isDiscovering())
                        bluetoothAdapter.cancelDiscovery();
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && connectState == FIND_TARGET &&
                    isRepeatDisCovering) {
                // This finish belongs to the discovery bluetoothConnect cancelled because one was
                // already running; the flag is cleared first so the next finish counts as the real
                // end of the search.
                L.e("扫描重复，重新扫描");
                isRepeatDisCovering = false;
                bluetoothAdapter.startDiscovery();
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action) && connectState == FIND_TARGET) {
                // The search ended without a match, since a match would already have moved the
                // state to CONNECT_TARGET.
                L.e("扫描结束");
                //无法连接的设备没有扫出
                listener.discoveryFinish();
                connectState = DONE;

            } else if (BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, 0);
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Branches are tried in order; the null-target case comes first, so the later
                // targetDevice.getName() call is reached only with a target set.
                L.e("蓝牙状态变化 state:" + state + " device:" + device.getName());
                //当前连接步骤
                if (targetDevice == null && state == BluetoothProfile.STATE_CONNECTED) {
                    //连接上其他或手动已经连接蓝牙
                    HeadsetChecker.get().init(context);
                    connectState = DONE;

                } else if (state == BluetoothProfile.STATE_CONNECTED && device.getName() != null &&
                        device.getName().equals(targetDevice.getName())) {
                    //连接目标设备
                    if (!TextUtils.isEmpty(PreferenceManager.getString(context, "access_token")))
                        HeadsetChecker.get().connectDevice(context, device);

                    // Removing the timer callbacks stops TimeRunnable, so it cannot report failure
                    // after this success; above, the device is registered with HeadsetChecker only
                    // when an access_token preference is stored.
                    timingHandler.removeCallbacksAndMessages(null);
                    listener.connectSuccess(device);
                    connectState = DONE;

                } else if (state == BluetoothProfile.STATE_DISCONNECTED && lastDevice != null &&
                        device.getAddress().equals(lastDevice.getAddress()) && connectState == DISCONNECT_LAST) {
                    //断开指定连接设备
                    L.e("断开成功");
                    // Reported only for disconnectA2dp; continueConnect restarts with the same
                    // targetDevice, which stays set unless disconnectA2dp fell back to
                    // manualDisconnect.
                    listener.disconnectSuccess();

                } else if (state == BluetoothProfile.STATE_DISCONNECTED && lastDevice != null &&
                        device.getAddress().equals(lastDevice.getAddress()) && connectState == DISCONNECT_TARGET) {
                    //断开指定连接设备
                    L.e("断开成功");
                    listener.disconnectTargetSuccess();

                }else if (state == BluetoothProfile.STATE_DISCONNECTED && targetDevice != null &&
                        device.getAddress().equals(targetDevice.getAddress()) && connectState == CONNECT_TARGET) {
                    // The target dropping while it is being connected counts as failure; discovery
                    // and the timer are stopped so no second failure follows from the timeout.
                    cancelConnect();
                    listener.connectFailed();
                    timingHandler.removeCallbacksAndMessages(null);

                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    // Any other disconnect, including ones outside an attempt, makes
                    // HeadsetChecker drop its recorded device and request the A2DP proxy again.
                    L.e("有没有调用到这里");
                    HeadsetChecker.get().disconnectDevice(context);
                }
            }
        }
    };

    /**
     * Registers the receiver on the activity, so destroy has to be called to unregister it;
     * bluetoothAdapter stays null when the Bluetooth service is unavailable.
     */
    public BluetoothConnect(Activity context, BluetoothConnectListener listener) {
        this.connectState = DONE;
        this.targetName = "";
        this.isRepeatDisCovering = false;
        this.timingHandler = new Handler();
        this.timingRunnable = new TimeRunnable();
        this.startConnectTime = 0;

        L.e("初始化");
        this.context = context;
        this.listener = listener;
        //注册广播
        IntentFilter a2dpFilter = new IntentFilter();
        a2dpFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        a2dpFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        a2dpFilter.addAction(BluetoothDevice.ACTION_FOUND);
        a2dpFilter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
        a2dpFilter.addAction(BluetoothA2dp.ACTION_PLAYING_STATE_CHANGED);
        context.registerReceiver(a2dpReceiver, a2dpFilter);

        final BluetoothManager bluetoothManager =
                (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        if (bluetoothManager != null) {
            bluetoothAdapter = bluetoothManager.getAdapter();
        }
    }

    /**
     * Stops any discovery and sets DONE, so receiver branches keyed on FIND_TARGET or
     * CONNECT_TARGET stop firing; it leaves the timer callbacks in place.
     */
    public void cancelConnect() {
        L.e("取消扫描");
        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering())
            bluetoothAdapter.cancelDiscovery();
        connectState = DONE;
    }

    /**
     * Starts an attempt by name; targetDevice is cleared so bluetoothConnect takes the discovery
     * path.
     */
    public void connect(String targetName) {
        L.e("开始链结");
        this.connectState = START;
        this.targetName = targetName;
        this.targetDevice = null;
        //第一步打开蓝牙
        openBluetooth();
    }

    /**
     * Starts an attempt for a known device, which skips discovery.
     */
    public void connect(BluetoothDevice targetDevice) {
        L.e("开始链结");
        this.connectState = START;
        this.targetDevice = targetDevice;
        this.targetName = null;
        //第一步打开蓝牙
        openBluetooth();
    }

    /**
     * enable() only requests the switch, so the sequence resumes from the STATE_ON broadcast; with
     * the adapter already on, or bluetoothAdapter null, it continues at once.
     */
    private void openBluetooth() {
        L.e("打开蓝牙");
        connectState = OPEN_BLUETOOTH;
        listener.openBluetooth();

        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        } else {
            //蓝牙已打开
            if (targetDevice != null) {
                bluetoothOk(targetDevice);
            } else {
                bluetoothOk(targetName);
            }
        }

    }

    /**
     * Compares names with the device HeadsetChecker recorded: none recorded means connect, the
     * same name means already connected, and another name means disconnecting HeadsetChecker's
     * device first. Example: target A while B is recorded leads to disconnectA2dp with B's device
     * and the state DISCONNECT_LAST.
     */
    private void bluetoothOk(BluetoothDevice targetDevice) {
        if (HeadsetChecker.get().connectDevice == null || targetDevice == null) {
            //未连接，开始配对连接
            bluetoothConnect();
        } else {
            L.e("targetDevice:" + targetDevice.getName() + " connectDevice:" + HeadsetChecker.get().connectDevice.name);
            if (targetDevice.getName().equals(HeadsetChecker.get().connectDevice.name)) {
                //已经连接
                HeadsetChecker.get().connectDevice(context, targetDevice);
                connectState = DONE;
                listener.alreadyConnect();
            } else {
                //已连接为其他设备ID，直接断开
                disconnectA2dp(HeadsetChecker.get().device);
            }
        }
    }

    /**
     * Same choice for a name target, except that the already-connected case does not register the
     * device with HeadsetChecker again.
     */
    private void bluetoothOk(String targetName) {
        if (HeadsetChecker.get().connectDevice == null || targetName == null) {
            //未连接，开始配对连接
            bluetoothConnect();
        } else {
            if (targetName.equals(HeadsetChecker.get().connectDevice.name)) {
                //已经连接
                connectState = DONE;
                listener.alreadyConnect();
            } else {
                L.e("当前连接：" + targetName + "已连接：" + HeadsetChecker.get().connectDevice.name);
                //已连接为其他设备ID，直接断开
                disconnectA2dp(HeadsetChecker.get().device);
            }
        }
    }

    /**
     * With a device it connects directly; with only a name the device must first be found by
     * discovery, and ACTION_FOUND then calls connectA2dp.
     */
    public void bluetoothConnect() {
        if (targetDevice != null) {
            connectA2dp(targetDevice);
        } else {
            //目标名字未配对，通过目标名字扫描
            connectState = FIND_TARGET;
            listener.findTarget();

            // A running discovery is cancelled rather than reused; isRepeatDisCovering makes its
            // finish broadcast start a new one instead of reporting discoveryFinish.
            if (bluetoothAdapter.isDiscovering()) {
                L.e("断开重复连接");
                isRepeatDisCovering = true;
                bluetoothAdapter.cancelDiscovery();
            } else {
                L.e("没有重复连接，直接开始连接");
                bluetoothAdapter.startDiscovery();
            }
        }
    }

    /**
     * Sets CONNECT_TARGET and starts the timeout before asking for the A2DP proxy, which answers
     * later in onServiceConnected.
     */
    private void connectA2dp(final BluetoothDevice device) {
        connectState = CONNECT_TARGET;
        listener.connectTarget();

        //30秒倒计时
        startConnectTime = System.currentTimeMillis();
        timingHandler.removeCallbacksAndMessages(null);
        // Posted at once and then reposted each second by TimeRunnable; removing earlier callbacks
        // first leaves a single timer chain.
        timingHandler.post(timingRunnable);

        bluetoothAdapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
            @Override
            public void onServiceConnected(int i, BluetoothProfile bluetoothProfile) {
                boolean isAlreadyConnected = false;
                if (i == BluetoothProfile.A2DP) {
                    List<BluetoothDevice> devices = bluetoothProfile.getConnectedDevices();
                    for (BluetoothDevice device : devices) {
                        // Connected devices are matched by name, not address, against targetName
                        // or targetDevice; a match means the target is already up, so success is
                        // reported and this proxy is closed rather than kept.
                        if ((targetName != null && targetName.equals(device.getName())) ||
                                (targetDevice != null && targetDevice.getName().equals(device.getName()))) {
                            L.e("设备已连接");
                            connectState = DONE;
                            targetDevice = device;
                            //已连接直接注册设备信息
                            HeadsetChecker.get().connectDevice(context, device);
                            timingHandler.removeCallbacksAndMessages(null);
                            listener.connectSuccess(device);
                            isAlreadyConnected = true;
                        }
                    }

                    if (!isAlreadyConnected) {
                        // Only one proxy is kept: an older one is closed before the new one is
                        // stored for connectDevice and destroy.
                        if (a2dp != null && a2dp != bluetoothProfile) {
                            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
                        }
                        a2dp = (BluetoothA2dp) bluetoothProfile;
                        // Uses the device passed to connectA2dp, since the loop variable of the
                        // same name exists only inside the loop.
                        connectDevice(device);
                    } else {
                        bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, bluetoothProfile);
                    }
                }
            }

            @Override
            public void onServiceDisconnected(int i) {

            }
        }, BluetoothProfile.A2DP);

    }

    /**
     * Calls the hidden BluetoothA2dp.connect through reflection. From Android O it connects only
     * when a bonded device has the same name, and otherwise starts bonding with createBond; the
     * result then arrives through broadcasts or the timer. Reflection errors are only printed,
     * leaving the timer to report failure.
     */
    private void connectDevice(BluetoothDevice device) {
        try {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                boolean isBondDevice = false;
                Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
                for (BluetoothDevice bluetoothDevice : bondedDevices) {
                    if (bluetoothDevice.getName().equals(device.getName())) {
                        Method method = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                        method.invoke(a2dp, device);
                        isBondDevice = true;
                    }
                }
                if (!isBondDevice) {
                    //未绑定时先发起绑定
                    Method createBondMethod = BluetoothDevice.class.getMethod("createBond");
                    createBondMethod.invoke(device);
                }
            } else {
                Method method = BluetoothA2dp.class.getMethod("connect", BluetoothDevice.class);
                method.invoke(a2dp, device);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Disconnects by sending a command over the SPP link: the SendDataUtils request for devices
     * without AT commands, or AT+DISCONNECT for those that support it. When neither applies,
     * including when SPP is not connected, manualDisconnect is reported and targetDevice is
     * cleared, so continueConnect then does nothing.
     */
    public void disconnectA2dp(BluetoothDevice device) {
        connectState = DISCONNECT_LAST;
        listener.disconnectLast();
        lastDevice = device;
        L.e("开始断开蓝牙");

        if (HeadsetChecker.get().isNewDevice()) {
            L.e("调用串口指令断开蓝牙");
            SppController.get().sendCommand(SendDataUtils.startDisconnectRequest());
        } else if (HeadsetChecker.get().hasAtDisconnect()) {
            L.e("调用AT+指令断开蓝牙");
            SppController.get().sendCommand("AT+DISCONNECT");
        } else {
            targetDevice = null;
            listener.manualDisconnect();
        }
    }

    /**
     * Same as disconnectA2dp but under DISCONNECT_TARGET, so success arrives through
     * disconnectTargetSuccess; it still reports disconnectLast to the listener.
     */
    public void disconnectTarget(BluetoothDevice device){
        connectState = DISCONNECT_TARGET;
        listener.disconnectLast();
        lastDevice = device;

        if (HeadsetChecker.get().isNewDevice()) {
            SppController.get().sendCommand(SendDataUtils.startDisconnectRequest());
        } else if (HeadsetChecker.get().hasAtDisconnect()) {
            SppController.get().sendCommand("AT+DISCONNECT");
        } else {
            targetDevice = null;
            listener.manualDisconnect();
        }
    }

    /**
     * Reruns the whole sequence for the remembered device; a name search that never found a device
     * is not resumed.
     */
    public void continueConnect() {
        if (targetDevice != null) {
            connect(targetDevice);
        }
    }

    /**
     * unregisterReceiver throws if the receiver is not registered, for example on a second
     * destroy; that is caught and only logged.
     */
    public void destroy() {

        //取消广播接收
        try {
            context.unregisterReceiver(a2dpReceiver);
        } catch (Exception e) {
            L.e("未注册，无需关闭");
        }
        //清除未执行runnable
        timingHandler.removeCallbacksAndMessages(null);

        if (bluetoothAdapter != null && bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery();
        }

        if (bluetoothAdapter != null && a2dp != null) {
            bluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
        }
    }

    /**
     * One callback per step entered or outcome; which ending callback fires depends on
     * connectState when the broadcast arrives.
     */
    public interface BluetoothConnectListener {
        void openBluetooth();

        void findTarget();

        void disconnectLast();

        void connectTarget();

        void disconnectSuccess();

        void manualDisconnect();

        void discoveryFinish();

        void connectSuccess(BluetoothDevice device);

        void connectFailed();

        void alreadyConnect();

        void disconnectTargetSuccess();
    }

    /**
     * Polls once a second rather than posting a single 30-second delay; connectA2dp resets
     * startConnectTime. Example: started at 0 ms, it runs near 0, 1000, 2000 ms and so on, and the
     * first run at 30000 ms or later cancels the attempt and reports connectFailed.
     */
    private class TimeRunnable implements Runnable {

        @Override
        public void run() {
            if (System.currentTimeMillis() - startConnectTime >= 30000) {
                L.e("runnable完毕");
                cancelConnect();
                listener.connectFailed();
            } else {
                L.e("runnable继续进行");
                timingHandler.postDelayed(this, 1000);
            }
        }
    }
}
