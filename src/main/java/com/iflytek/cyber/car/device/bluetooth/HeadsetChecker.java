/*
 * Keeps the app-wide record of which known headset is connected over A2DP and whether its SPP link
 * is up. init requests the A2DP proxy; when it arrives, connected devices are matched by name
 * against entries read through BluetoothHelper, and a match is stored in connectDevice and device
 * and passed to validAndConnect. That method opens the SPP link either directly or after a
 * whitelist check by the server. The capability getters answer from the stored entry only while
 * SPP reports STATE_CONNECT, and disconnectDevice clears the record and requests the proxy again.
 * BluetoothConnect reads connectDevice and device to decide whether its target is already
 * connected.
 */
package com.iflytek.cyber.car.device.bluetooth;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.support.v7.app.AlertDialog;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.model.device.WhitelistValid;
import com.iflytek.cyber.car.model.version.DeviceRequest;
import com.iflytek.cyber.car.util.logger.L;
import com.rich.gson.Gson;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeadsetChecker {

    /**
     * Name of the last matched known device; it is set even when the SPP link was already up, and
     * disconnectDevice does not clear it.
     */
    public static String name = "";
    /**
     * Stored entry for the recorded headset, or null; its flags back the capability getters.
     */
    public ConnectDevice connectDevice;
    public BluetoothA2dp a2dp;
    public BluetoothDevice device;
    private Context context;
    private static HeadsetChecker checker;
    /**
     * Installed by init; each time the A2DP proxy arrives it is stored and its connected devices
     * are checked.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = (BluetoothA2dp) proxy;
                connectDevice(context, proxy);
            }
        }

        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.A2DP) {
                a2dp = null;
            }
        }
    };

    /**
     * Stops at the first name match and returns true even when SPP was already connected and
     * nothing was recorded; only with SPP disconnected is the entry marked, recorded, the audio
     * mode applied and validation started. Returns false with no adapter or no match.
     */
    public boolean connectDevice(Context context, BluetoothProfile proxy) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        // Check if plugged device is recognized
        // could be plugged in other devices, this just validate known ones
        List<ConnectDevice> bluetoothList = new BluetoothHelper(context).query();
        List<BluetoothDevice> devices = proxy.getConnectedDevices();
        L.e("当前已绑定设备数量:" + bluetoothList.size() + " 当前连接数量:" + devices.size());
        for (BluetoothDevice device : devices)
            for (ConnectDevice d : bluetoothList) {
                L.e("当前连接设备:" + device.getName());
                if (device.getName() != null && device.getName().equals(d.name)) {
                    name = device.getName();
                    L.e("当前蓝牙设备状态：" + SppController.get().getState());
                    if (SppController.get().getState() == SppController.STATE_DISCONNECT) {
                        d.isConnected = true;
                        this.device = device;
                        connectDevice = d;
                        L.e("spp device初始化：" + d.toString());
                        AudioModeController.setModeByPreference(context);

                        validAndConnect(context, device);
                    }
                    return true;
                }
            }
        return false;
    }

    /**
     * Single-device form called by BluetoothConnect. It records the entry whatever the SPP state
     * but starts validation only when SPP is disconnected, and it does not stop at a match, so
     * with duplicate stored names the last entry wins.
     */
    public void connectDevice(final Context context, BluetoothDevice device) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return;
        }
        // Check if plugged device is recognized
        // could be plugged in other devices, this just validate known ones
        List<ConnectDevice> bluetoothList = new BluetoothHelper(context).query();
        L.e("当前已绑定设备数量:" + bluetoothList.size());

        for (ConnectDevice d : bluetoothList) {
            if (device.getName() != null && device.getName().equals(d.name)) {
                name = device.getName();
                if (SppController.get().getState() == SppController.STATE_DISCONNECT) {
                    validAndConnect(context, device);
                }
                d.isConnected = true;
                this.device = device;
                connectDevice = d;
            }
        }
    }

    /**
     * Names with a fixed prefix open SPP directly. Others go to the whitelist API with underscores
     * and hyphens removed, e.g. A_B-1 becomes AB1, and SPP opens only on a successful reply with
     * authorized equal to 1. A request failure shows a dialog whose confirm button reruns this
     * check.
     */
    private void validAndConnect(final Context context, BluetoothDevice device) {
        if (device.getName().startsWith("XIAOFEI")) {
            SppController.get().connect(context, device.getAddress());
        } else {
            L.e("当前连接的设备名：" + device.getName().replace("_", "").replace("-", ""));
            CarApp.from(context).createDeviceApi().validWhitelist(device.getName().replace("_", "").replace("-", ""))
                    .enqueue(new Callback<WhitelistValid>() {
                        @Override
                        public void onResponse(Call<WhitelistValid> call, Response<WhitelistValid> response) {
                            L.e("response" + new Gson().toJson(response.body()));
                            if (response.isSuccessful() && response.body() != null && response.body().authorized == 1) {
                                SppController.get().connect(context, device.getAddress());
                            } else {
                                new AlertDialog.Builder(context)
                                        .setTitle("提示")
                                        .setMessage("设备未授权，请联系客服")
                                        .setPositiveButton("确定", null)
                                        .create()
                                        .show();
                            }
                        }

                        @Override
                        public void onFailure(Call<WhitelistValid> call, Throwable t) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("无法验证此设备，请重试")
                                    .setPositiveButton("确定", (dialog, which) -> {
                                        HeadsetChecker.this.validAndConnect(context, device);
                                    })
                                    .setNegativeButton("取消", null)
                                    .create()
                                    .show();
                        }
                    });
        }
    }

    public boolean isConnectA2dp(String deviceName) {
        if (connectDevice == null) {
            return false;
        }
        // Compares against the stored prefix field, not the name, and needs an exact match.
        return connectDevice.prefix.equals(deviceName);
    }

    /**
     * Clears the record and the SPP link, then closes and requests the A2DP proxy again, so a
     * headset that is still connected is matched again by the proxy listener.
     */
    public void disconnectDevice(Context context) {
        connectDevice = null;
        SppController.get().disconnect();
        destroy();
        init(context);
    }

    /**
     * Closes only the SPP link; connectDevice and device stay set.
     */
    public static void disconnectDevice() {
        SppController.get().disconnect();
    }

    /**
     * Uploads the device name with underscores and hyphens removed, plus the phone model and SDK
     * level; the reply is only logged.
     */
    private static void postDeviceInfo(Context context, String deviceName) {
        DeviceRequest request = new DeviceRequest();
        request.setBluetooth(deviceName.replace("_", "").replace("-", ""));
        request.setPhone(android.os.Build.MODEL);
        request.setSystem("" + android.os.Build.VERSION.SDK_INT);
        CarApp.from(context)
                .createVersionApi()
                .device(request)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        L.e("上传成功");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        L.e("上传失败" + t.getMessage());
                    }
                });
    }


    /**
     * Creates the single instance on first call.
     */
    public static HeadsetChecker get() {
        if (checker == null) {
            checker = new HeadsetChecker();
        }
        return checker;
    }

    private HeadsetChecker() {

    }

    /**
     * This and the next two checks return the stored flag only while a device is recorded and SPP
     * is in STATE_CONNECT, and false otherwise.
     */
    public boolean canRecord() {
        if (connectDevice != null && SppController.get().getState() == SppController.STATE_CONNECT) {
            return connectDevice.canRecord;
        } else {
            return false;
        }
    }

    public boolean canWakeByVoice() {
        if (connectDevice != null && SppController.get().getState() == SppController.STATE_CONNECT) {
            return connectDevice.canWakeByVoice;
        } else {
            return false;
        }
    }

    /**
     * A device without AT commands counts as new, so BluetoothConnect sends it the SendDataUtils
     * request instead of AT+DISCONNECT.
     */
    public boolean isNewDevice() {
        if (connectDevice != null && SppController.get().getState() == SppController.STATE_CONNECT) {
            return !connectDevice.hasAtCommand;
        } else {
            return false;
        }
    }

    public boolean hasAtDisconnect() {
        if (connectDevice != null && SppController.get().getState() == SppController.STATE_CONNECT) {
            return connectDevice.hasAtDisconnected;
        } else {
            return false;
        }
    }

    /**
     * Falls back to drive when no device is recorded, it has no stored type, or SPP is not
     * connected.
     */
    public String getNaviType() {
        if (connectDevice != null && connectDevice.naviType != null && SppController.get().getState() == SppController.STATE_CONNECT) {
            return connectDevice.naviType;
        } else {
            return "drive";
        }
    }

    /**
     * The record can fill in only after this runs, since matching happens in the proxy listener,
     * which uses the context stored here.
     */
    public void init(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        this.context = context;
        adapter.getProfileProxy(context, mProfileListener, BluetoothProfile.A2DP);
    }

    /**
     * Releases the proxy stored by the listener; init has to run again to obtain a new one.
     */
    public void destroy() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
    }

    /**
     * Asks the adapter for the overall A2DP state, regardless of the recorded device or the SPP
     * link.
     */
    public boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return adapter.getProfileConnectionState(BluetoothProfile.A2DP) == BluetoothProfile.STATE_CONNECTED;
    }
}
