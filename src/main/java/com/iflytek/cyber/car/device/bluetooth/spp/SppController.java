/*
 * Singleton that sits between the serial Bluetooth link and the app. It opens and closes the link,
 * passes raw bytes to a single receive callback, and sends connection changes to every registered
 * status callback. On connect it tells the engine service about the device, retrying each second
 * until the engine is ready. Text messages equal to AT+WAKEUP bring up voice input on the main
 * thread, at most once per two seconds. The context is stored by connect and used by the callbacks
 * and helpers, so connect must run first.
 */
package com.iflytek.cyber.car.device.bluetooth.spp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.database.entity.ConnectDevice;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.device.phone.SystemUtils;
import com.iflytek.cyber.car.ui.activity.MainActivity;
import com.iflytek.cyber.car.ui.activity.VoiceBaseActivity;
import com.iflytek.cyber.car.util.logger.L;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import moe.shizuku.preference.PreferenceManager;

/**
 * description ： SPP连接类
 * <p>
 */
public class SppController implements BluetoothSerialListener {

    /**
     * 蓝牙状态:已连接
     */
    public static final int STATE_CONNECT = 1;
    /**
     * 蓝牙状态：已断开
     */
    public static final int STATE_DISCONNECT = 2;
    /**
     * 蓝牙状态 连接中
     */
    private static final int STATE_CONNECTING = 3;
    /**
     * Also used as the intent extra key when MainActivity is started for a wakeup.
     */
    private static final String WAKEUP_COMMAND = "AT+WAKEUP";
    /**
     * Created lazily by the synchronized get().
     */
    private static volatile SppController controller;
    private BluetoothSerial bs;
    /**
     * Null until connect stores it. The listener callbacks, queryDevice and setEngineByConnected
     * all use it.
     */
    private Context context;
    /**
     * Time in milliseconds of the last accepted wakeup, used by the two-second throttle.
     */
    private long lastWakeUp = 0;
    private List<OnClientStatusCallback> statusCallback = new ArrayList<>();
    private int sppState = STATE_DISCONNECT;
    private OnReceiveCallback receiveCallback;
    public String name = "";
    public String address = "";

    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OnClientStatusCallback {
        void onStatusCallback(int state);
    }

    public interface OnReceiveCallback {
        void onReceive(byte[] data);
    }

    public static synchronized SppController get() {
        if (controller == null) {
            controller = new SppController();
        }
        return controller;
    }

    /**
     * Reuses one BluetoothSerial and stops any live link before setup and connect. The result
     * arrives later through the listener callbacks.
     */
    public void connect(Context context, String address) {
        L.e("SPP连接:" + address);
        this.context = context;
        if (bs == null) {
            bs = new BluetoothSerial(context, this);
        }
        if (bs.isConnected()) {
            bs.stop();
        }
        bs.setup();
        bs.connect(address);
    }

    /**
     * Drops bs only when a link was live, so the next connect builds a new instance. Otherwise the
     * old instance is kept.
     */
    public void disconnect() {
        L.e("SPP断开");
        if (bs != null && bs.isConnected()) {
            bs.stop();
            bs = null;
        }
    }


    /**
     * The message is silently skipped when there is no live link or it is empty.
     */
    public void sendCommand(String message) {
        if (bs != null && bs.isConnected() && !TextUtils.isEmpty(message)) {
            bs.write(message);
        }
    }

    /**
     * 发送数据
     *
     * @param command 命令数据
     */
    public void sendCommand(byte[] command) {
        // Writes with no checks, so connect must have created bs first.
        bs.write(command);
    }

    @Override
    public void onBluetoothNotSupported() {
        // Only records the state; status callbacks are not told.
        sppState = STATE_DISCONNECT;
    }

    @Override
    public void onBluetoothDisabled() {
        sppState = STATE_DISCONNECT;
    }

    @Override
    public void onBluetoothDeviceDisconnected() {
        L.e("SPP断开成功");
        sppState = STATE_DISCONNECT;
        name = "";
        address = "";
        // Whatever activity is showing, audio mode is reset from preferences and the song is
        // paused. With no activity, audio input stops; with one, recording moves back to the
        // phone.
        AudioModeController.setModeByPreference(context);
        if (CarApp.from(context).getActivityCount() == 0) {
            EngineAction.stopAudioInput(context);
        }
        EngineAction.pauseSong(context);
        if (CarApp.from(context).getActivityCount() > 0) {
            EngineAction.changeRecordDevice(context, "PHONE");
        }
        // Every registered status callback gets STATE_DISCONNECT.
        for (OnClientStatusCallback callback : statusCallback) {
            callback.onStatusCallback(sppState);
        }
    }

    @Override
    public void onConnectingBluetoothDevice() {
        // Status callbacks hear STATE_CONNECTING before any connected or disconnected report.
        sppState = STATE_CONNECTING;
        for (OnClientStatusCallback callback : statusCallback) {
            callback.onStatusCallback(sppState);
        }
    }

    @Override
    public void onBluetoothDeviceConnected(final String name, String address) {
        L.e("SPP连接成功:" + name);
        sppState = STATE_CONNECT;
        this.name = name;
        this.address = address;
        AudioModeController.setModeByPreference(context);
        // A copy: ConnectFragment removes itself from the list in its callback
        for (OnClientStatusCallback callback : new ArrayList<>(statusCallback)) {
            callback.onStatusCallback(sppState);
        }
        L.e("spp name:" + name);
        // Runs after the callbacks, so listeners see STATE_CONNECT before the engine is told.
        setEngineByConnected(name);
    }

    /**
     * Returns the first stored device with this name, or null when there is none.
     */
    public ConnectDevice queryDevice(String name) {
        BluetoothHelper bluetoothHelper = new BluetoothHelper(context);
        List<ConnectDevice> list = bluetoothHelper.query(name);
        return list == null || list.size() == 0 ? null : list.get(0);
    }

    /**
     * The engine counts as ready only when the app state is "CONNECTED" and the reconnect state is
     * 2. A name starting with XIAOFEI sends the change-music-source action; any other name sends
     * refresh-device. Both pass the name as "content".
     */
    public void setEngineByConnected(String name) {
        if (CarApp.from(context).getState().equals("CONNECTED")
                && CarApp.from(context).getReconnectState() == 2) {
            if (name.startsWith("XIAOFEI")) {
                L.e("这是小飞设备");
                Intent engineIntent = new Intent(context, EngineService.class);
                engineIntent.putExtra("content", name);
                engineIntent.setAction("com.iflytek.cyber.iot.show.core.service.action.CHANGE_MUSIC_SOURCE");
                context.startService(engineIntent);
            } else if (!name.startsWith("XIAOFEI")) {
                L.e("刷新设备");
                Intent engineIntent = new Intent(context, EngineService.class);
                engineIntent.setAction("com.iflytek.cyber.iot.show.core.service.action.REFRESH_DEVICE");
                engineIntent.putExtra("content", name);
                context.startService(engineIntent);
            }

            // If the headset can record, the stop-record frame 0x66, 0x01, 0x02, 0x00, 0x00 is
            // sent, then recording switches to Bluetooth.
            if (HeadsetChecker.get().connectDevice != null) {
                if (HeadsetChecker.get().connectDevice.canRecord) {
                    SppController.get()
                            .sendCommand(SendDataUtils.stopRecordRequest(2));
                    L.e("切换蓝牙录音");
                    EngineAction.changeRecordDevice(context, "BLUETOOTH");
                }
            }
        } else {
            // 引擎尚未就绪时，1秒后重试
            if (SppController.get().getState() == SppController.STATE_CONNECT && name != null) {
                L.e("执行任务");
                final Timer retryTimer = new Timer();
                retryTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        retryTimer.cancel();
                        setEngineByConnected(name);
                    }
                }, 1000);
            }
        }
    }

    @Override
    public void onBluetoothSerialRead(String message) {
        // Wakeups are ignored until a "userInfo" preference exists. The check is posted to the
        // main looper because it touches activities.
        if (PreferenceManager.getDefaultSharedPreferences(context).contains("userInfo")) {
            handler.post(() -> {
                if (TextUtils.equals(message, WAKEUP_COMMAND)) {
                    wakeupVoice();
                }
            });
        }
    }

    /**
     * For example, with lastWakeUp at 10000, a call at 11500 is ignored because 1500 is not over
     * 2000, while one at 12100 goes ahead. In the background the app is brought to the front.
     * Otherwise a voice activity is told directly, or MainActivity is started.
     */
    private void wakeupVoice() {
        if (System.currentTimeMillis() - lastWakeUp > 2000) {
            lastWakeUp = System.currentTimeMillis();
            if (!SystemUtils.isRunningForeground(context)) {
                SystemUtils.setTopApp(context);
            } else {
                Activity activity = CarApp.from(context).getCurrentActivity();
                if (activity instanceof VoiceBaseActivity) {
                    ((VoiceBaseActivity) activity).onWakeUpByDevice();
                } else {
                    Intent intent = new Intent(context, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // NEW_TASK is needed because an activity is started from a plain Context,
                    // which Android requires. CLEAR_TOP reuses an existing MainActivity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra(WAKEUP_COMMAND, true);
                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 接收到数据
     */
    @Override
    public void onBluetoothSerialRead(byte[] data) {
        // Raw bytes are dropped when no receive callback is set.
        if (receiveCallback != null) {
            receiveCallback.onReceive(data);
        }
    }

    @Override
    public void onBluetoothSerialWrite(String message) {

    }

    /**
     * A missing headset overrides the stored state, so this can report disconnected while sppState
     * still says connected.
     */
    public int getState() {
        if (!HeadsetChecker.get().isHeadsetConnected()) {
            return SppController.STATE_DISCONNECT;
        } else {
            return sppState;
        }
    }

    /**
     * Appends without a duplicate check, so a callback added twice is notified twice. Removing it
     * drops one copy.
     */
    public void setOnStatusCallback(OnClientStatusCallback callback) {
        statusCallback.add(callback);
    }

    public void removeStatusCallback(OnClientStatusCallback callback) {
        statusCallback.remove(callback);
    }

    /**
     * Only one receive callback is kept, and setting a new one replaces the old.
     */
    public void setOnReceiveCallback(OnReceiveCallback callback) {
        this.receiveCallback = callback;
    }

    public void removeReceiveCallback() {
        this.receiveCallback = null;
    }
}
