/*
 * Wraps a VBleClient that links to a BLE device and passes its status, command-result and
 * unsolicited-message callbacks on to registered listeners on the main thread. Each status update
 * is stored in result and isDeviceConnected. It is then forwarded after a 500 ms delay, once the
 * audio mode has been reapplied. Unsolicited messages are forwarded only when the default
 * preferences contain "userInfo", and an exact wake-up line triggers the same rate-limited screen
 * wake-up as in SppController. connect or reConnect must run before sendCommand, since they create
 * the client whose context the callbacks use.
 */
package com.iflytek.cyber.car.device;

import android.app.Activity;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.NavigationActivity;
import com.iflytek.cyber.car.util.AudioModeController;
import com.iflytek.cyber.car.util.L;
import com.viroyal.android.sdk.vble.VBleCallback;
import com.viroyal.android.sdk.vble.VBleClient;
import com.viroyal.android.sdk.vble.VBleResult;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.preference.PreferenceManager;

public class VbleController {
    public static final String WAKEUP_COMMAND = "AT+WAKEUP";
    private BluetoothA2dp a2dp;
    private BluetoothDevice bluetoothDevice;
    private static volatile VbleController controller;
    private VBleClient vBleClient;
    private boolean isDeviceConnected;
    private List<OnClientStatusCallback> callbacks = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastWakeUp = 0L;
    /**
     * Latest status from the client; null until the first status callback, and null again after
     * stopConnect.
     */
    private VBleResult result;

    public void setOnClientStatusCallback(OnClientStatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(OnClientStatusCallback callback) {
        callbacks.remove(callback);
    }

    public interface OnClientStatusCallback {
        void onStatusCallback(VBleResult result);

        void onCommandCallback(String command, boolean isSuccessful);

        void processMessage(String message);
    }

    public static VbleController get() {
        if (controller == null) {
            controller = new VbleController();
        }
        return controller;
    }

    /**
     * Only stores the references; the getters hand them back to other code.
     */
    public void setBluetoothData(BluetoothA2dp a2dp, BluetoothDevice bluetoothDevice) {

        this.a2dp = a2dp;
        this.bluetoothDevice = bluetoothDevice;
    }

    public BluetoothA2dp getA2dp() {
        return a2dp;
    }

    public BluetoothDevice getBluetoothDevice() {
        return bluetoothDevice;
    }

    public VBleResult getResult() {
        return result;
    }

    /*蓝牙连接*/
    public void connect(Context context) {

        // connect reuses an existing client and only re-runs its init, while reConnect closes the
        // old client and builds a new one.
        if (vBleClient == null) {
            vBleClient = new VBleClient(context, callback);
        }
        vBleClient.VBleClient_InitBLEClient(context);

    }

    public void reConnect(Context context) {

        if (vBleClient != null) {
            vBleClient.close();
        }
        vBleClient = new VBleClient(context, callback);
        vBleClient.VBleClient_InitBLEClient(context);

    }

    /*支架状态回调*/
    private VBleCallback callback = new VBleCallback() {
        @Override
        public void onVBleStatusCallback(final VBleResult result) {
            VbleController.this.result = result;
            L.e(" 支架状态= " + result.isVBleCanSendCommand() + " status:" + result.getmVBle_status());
            // Mirrors whether the device can currently take commands.
            isDeviceConnected = result.isVBleCanSendCommand();
            // Listeners hear about the status 500 ms later on the main thread. The client's
            // context is read when the delay ends, not when the status arrived.
            handler.postDelayed(() -> {
                AudioModeController.setModeByPreference(vBleClient.getContext());
                notifyStatusCallback(result);
            }, 500L);
        }

        @Override
        public void onVBleCommandCallback(String command, boolean isSuccessful) {
            L.e(" isSuccessful=" + isSuccessful);
            // Command results are posted to the main thread without delay.
            handler.post(() -> notifyCommandCallback(command, isSuccessful));
        }

        @Override
        public void processUnsolicitedMsg(String s) {
            L.e(" 支架返回信息=" + s);

            // Messages are dropped unless the default preferences contain the "userInfo" key.
            SharedPreferences preferences = PreferenceManager
                    .getDefaultSharedPreferences(vBleClient.getContext());
            boolean isUserInfoExist = preferences
                    .contains("userInfo");
            if (isUserInfoExist) {
                handler.post(() -> {
                    // Listeners receive every message that passes the "userInfo" check, including
                    // the wake-up line, before wakeupVoice runs.
                    notifyProcessMessage(s);
                    if (TextUtils.equals(s, WAKEUP_COMMAND)) {

                        wakeupVoice();
                    }
                });

            }
        }
    };


    private void notifyStatusCallback(VBleResult connected) {
        for (OnClientStatusCallback callback : callbacks) {
            callback.onStatusCallback(connected);
        }
    }

    private void notifyCommandCallback(String command, boolean isSuccessful) {
        for (OnClientStatusCallback callback : callbacks) {
            callback.onCommandCallback(command, isSuccessful);
        }
    }

    private void notifyProcessMessage(String s) {
        for (OnClientStatusCallback callback : callbacks) {
            callback.processMessage(s);
        }
    }

    private void wakeupVoice() {
        L.e("调用到wakeupVoice了");
        if (vBleClient == null) {
            return;
        }
        // Same 2000 ms limit as in SppController: a wake-up at 11500 ms after one accepted at
        // 10000 ms is ignored.
        if (System.currentTimeMillis() - lastWakeUp > 2000) {
            lastWakeUp = System.currentTimeMillis();
            L.e("vBleClient不为null" + vBleClient.toString());
            Context context = vBleClient.getContext();
            if(CarApp.from(context).getActivityCount()==0){
                return;
            }
            Activity currentActivity = CarApp.from(context).getCurrentActivity();
            // MainActivity reacts directly, NavigationActivity reacts only while navigating, and
            // any other current activity leads to a fresh MainActivity start carrying the wake-up
            // extra.
            if (currentActivity instanceof MainActivity) {
                ((MainActivity) currentActivity).onWakeUpByDevice();
            } else if (currentActivity instanceof NavigationActivity) {
                if (((NavigationActivity) currentActivity).isNavigating()) {
                    ((NavigationActivity) currentActivity).onWakeUpByDevice();
                }
            } else if (CarApp.from(context).getActivityCount() != 0) {
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra(WAKEUP_COMMAND, true);
                context.startActivity(i);
            }
        }
    }

    /**
     * 断开蓝牙连接
     */
    public void stopConnect() {
        // Clears local state even when no client exists. Listeners are not notified here, only
        // through any later status callback.
        L.e("断开连接");
        isDeviceConnected = false;
        if (vBleClient != null) {
            vBleClient.VBleClient_DisconnectBLEClient();
        }
        result = null;
    }

    public void stopScan() {
        if (vBleClient != null) {
            vBleClient.stopBleScan();
        }
    }

    public boolean isDeviceConnected() {
        return true;
    }

    /**
     * 发送数据主接口
     *
     * @param command 数据type
     * @param msg     数据
     */
    public void sendCommand(String command, String msg) {
        // Commands are dropped without notice before connect has created the client.
        if (vBleClient != null) {
            L.e("command:" + command + " extra:" + msg);
            vBleClient.VBleClient_SendCommand(command, msg);
        }
    }

    /**
     * False when there is no adapter or when Bluetooth is switched off.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            return adapter.isEnabled();
        }
        return false;
    }

}
