/*
 * Obtains the Bluetooth headset profile proxy and uses it to find a connected device whose name
 * starts with a fixed prefix and does not contain "BLE". For that device it uploads the device
 * details and starts a serial (SPP) link through SppController. init must be called first: it
 * requests the proxy asynchronously, and mProfileListener stores the proxy and runs connectDevice
 * once the service connects. isReady and isMicrophone depend on that stored proxy, while
 * isHeadsetConnected asks the adapter directly. The static name field keeps the last matched
 * device name.
 */
package com.iflytek.cyber.car.device;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.model.DeviceInfo;
import com.iflytek.cyber.car.util.L;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class HeadsetChecker {
    private static HeadsetChecker checker;
    private Context context;
    private BluetoothHeadset mBluetoothHeadset;

    private HeadsetChecker() {

    }

    /**
     * Returns true at the first matching device, even when the SPP link was already up or
     * connecting. Returns false when there is no adapter or no device matches. A name that starts
     * with the prefix but also contains "BLE" is skipped, and the loop moves on to the next
     * device.
     */
    public static boolean connectDevice(Context context, BluetoothProfile profile) {
        L.e("connectDevice");
        if (BluetoothAdapter.getDefaultAdapter() == null) {
            return false;
        }
        List<BluetoothDevice> connectedDevices = profile.getConnectedDevices();

        for (BluetoothDevice device : connectedDevices) {
            L.e("目前绑定设备:" + device.getName());
            if (device.getName() != null) {
                // indexOf == 0 means the name must start with the prefix, not merely contain it
                // somewhere.
                if (device.getName().indexOf("XIAOFEI") == 0) {
                    if (!device.getName().contains("BLE")) {
                        L.e("开始连接spp");
                        name = device.getName();
                        postDeviceInfo(context, name);
                        // A connect is started only from the disconnected state, so a repeat call
                        // while connecting or connected does not restart the link. getState also
                        // reports disconnected whenever the headset profile is not connected.
                        if (SppController.get().getState() == SppController.STATE_DISCONNECT) {
                            SppController.get().connect(context, device.getAddress());
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static void disconnectDevice() {
        SppController.get().disconnect();
    }

    /**
     * Last device name matched by connectDevice. It stays empty until the first match and is
     * overwritten on each later match.
     */
    public static String name = "";

    /**
     * The request is sent without waiting, and its outcome is only logged. Underscores are
     * stripped from the device name, so "AB_12" is sent as "AB12". The phone model and the SDK
     * level, converted to text, are added.
     */
    private static void postDeviceInfo(Context context, String name) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.setBluetooth(name.replace("_", ""));
        deviceInfo.setPhone(android.os.Build.MODEL);
        deviceInfo.setSystem(Build.VERSION.SDK_INT + "");
        CarApp.from(context).createVersionApi().device(deviceInfo)
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        L.e("上传成功");
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        L.e("上传失败"+t.getMessage());
                    }
                });
    }

    /**
     * Created on first use and shared afterwards.
     */
    public static HeadsetChecker get() {
        if (checker == null) {
            checker = new HeadsetChecker();
        }
        return checker;
    }

    /**
     * True only after the headset proxy has connected and before the service reports a disconnect.
     */
    public boolean isReady() {
        return mBluetoothHeadset != null;
    }


    /**
     * The context is kept for the listener's later connectDevice call. The proxy arrives
     * asynchronously, so isReady stays false until then.
     */
    public void init(Context context) {
        L.e("init");
        this.context = context;
        BluetoothAdapter.getDefaultAdapter().getProfileProxy(context,
                mProfileListener, BluetoothProfile.HEADSET);
    }

    public void destroy() {
        BluetoothAdapter.getDefaultAdapter().closeProfileProxy(BluetoothProfile.HEADSET,
                mBluetoothHeadset);
    }

    /**
     * Reads the adapter's overall headset profile state, so it works even before the proxy is
     * ready.
     */
    public boolean isHeadsetConnected() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return (adapter.getProfileConnectionState(BluetoothProfile.HEADSET)
                == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * True if any device reported by the proxy is in the connected state. False before the proxy
     * is ready or when the device list is empty.
     */
    public boolean isMicrophone() {
        if (mBluetoothHeadset == null) {
            return false;
        }
        List<BluetoothDevice> devices = mBluetoothHeadset.getConnectedDevices();
        for (BluetoothDevice device : devices) {
            if (isMicrophone(device)) {
                return true;
            }
        }
        return false;
    }

    private boolean isMicrophone(BluetoothDevice device) {
        return (mBluetoothHeadset != null && mBluetoothHeadset.getConnectionState(device)
                == BluetoothProfile.STATE_CONNECTED);
    }

    /**
     * Runs connectDevice as soon as the headset proxy is available. This uses the context that
     * init assigns before it requests the proxy.
     */
    private BluetoothProfile.ServiceListener mProfileListener = new BluetoothProfile.ServiceListener() {
        @Override
        public void onServiceConnected(int profile, BluetoothProfile proxy) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = (BluetoothHeadset) proxy;
                L.e("调用此处");
                connectDevice(context, proxy);
            }
        }

        @Override
        public void onServiceDisconnected(int profile) {
            if (profile == BluetoothProfile.HEADSET) {
                mBluetoothHeadset = null;
            }
        }
    };
}
