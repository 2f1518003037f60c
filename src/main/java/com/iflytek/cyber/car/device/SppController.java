/*
 * Manages one Bluetooth serial (SPP) link through BluetoothSerial and reports connecting,
 * connected and disconnected transitions to registered listeners. An incoming wake-up line acts as
 * a voice trigger, but only when the default preferences hold a "userInfo" entry. The wake-up then
 * runs on the main thread and is limited to one every 2 seconds. The reported state is forced to
 * disconnected whenever HeadsetChecker sees no connected headset profile. connect must run before
 * sendCommand, since it creates the serial object and stores the context that later callbacks use.
 */
package com.iflytek.cyber.car.device;

import android.app.Activity;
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
import com.macroyau.blue2serial.BluetoothSerial;
import com.macroyau.blue2serial.BluetoothSerialListener;

import java.util.ArrayList;
import java.util.List;

import moe.shizuku.preference.PreferenceManager;

public class SppController implements BluetoothSerialListener {
    public static final String WAKEUP_COMMAND = "AT+WAKEUP";

    public static final String VBLE_COMMAND_CALL_ANSWER = "CALL_ANSWER";
    public static final String VBLE_COMMAND_CALL_END = "CALL_END";
    public static final String VBLE_COMMAND_MAKE_CALL = "MAKE_CALL";
    public static final String VBLE_COMMAND_WAKE_UP = "WAKE_UP";
    public static final String VBLE_COMMAND_SET_FM = "SET_FM";
    public static final String VBLE_COMMAND_VOICE_START = "VOICE_START";
    public static final String VBLE_COMMAND_VOICE_END = "VOICE_END";
    /**
     * State codes passed to OnClientStatusCallback and returned by getState.
     */
    public static final int STATE_CONNECT = 1;
    public static final int STATE_DISCONNECT = 2;
    public static final int STATE_CONNECTING = 3;
    private static volatile SppController controller;
    /**
     * Created on the first connect and reused afterwards; null until then.
     */
    BluetoothSerial bs;
    private Context context;
    private List<OnClientStatusCallback> callbacks = new ArrayList<>();
    private Handler handler = new Handler(Looper.getMainLooper());
    private long lastWakeUp = 0L;
    /**
     * Starts as disconnected so that HeadsetChecker starts a connect on its first match.
     */
    private int sppState = STATE_DISCONNECT;

    /**
     * Created on first use and shared afterwards.
     */
    public static SppController get() {
        if (controller == null) {
            controller = new SppController();
        }
        return controller;
    }

    /**
     * 连接spp
     *
     * @param address
     */
    public void connect(Context context, String address) {
        this.context = context;
        if (bs == null) {
            bs = new BluetoothSerial(context, this);
        }
        // setup runs before every connect, including when the existing serial object is reused.
        bs.setup();
        bs.connect(address);
    }

    /**
     * 断开spp
     */
    public void disconnect() {
        // Stops only when a link is up; before connect, or while disconnected, it does nothing.
        if (bs != null && bs.isConnected()) {
            bs.stop();
        }
    }

    /**
     * spp发送数据
     */
    public void sendCommand(String command) {
        L.e("SPP发送数据");
        // Relies on connect having run first, since bs is created there.
        bs.write(command);
    }

    @Override
    public void onBluetoothNotSupported() {
        L.e("spp onBluetoothNotSupported");
    }

    @Override
    public void onBluetoothDisabled() {
        L.e("spp onBluetoothDisabled");
    }

    @Override
    public void onBluetoothDeviceDisconnected() {
        L.e("spp断开连接");
        // Listeners are called on whatever thread the serial library reports from; the call is not
        // posted to the main thread.
        sppState = STATE_DISCONNECT;
        for (OnClientStatusCallback callback : callbacks) {
            callback.onStatusCallback(sppState);
        }
    }

    @Override
    public void onConnectingBluetoothDevice() {
        L.e("spp开始连接");
        sppState = STATE_CONNECTING;
        for (OnClientStatusCallback callback : callbacks) {
            callback.onStatusCallback(sppState);
        }
    }

    @Override
    public void onBluetoothDeviceConnected(String name, String address) {
        L.e("spp已连接");
        sppState = STATE_CONNECT;
        // Audio mode is applied from preferences on each successful connect, before listeners hear
        // of it.
        AudioModeController.setModeByPreference(context);
        for (OnClientStatusCallback callback : callbacks) {
            callback.onStatusCallback(sppState);
        }
    }

    @Override
    public void onBluetoothSerialRead(String message) {
        L.e("spp获取数据:" + message);
        // Incoming messages are ignored entirely unless the default preferences contain the
        // "userInfo" key.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        boolean isUserInfoExist = preferences
                .contains("userInfo");
        if (isUserInfoExist) {

            // Posted to the main looper because wakeupVoice works with activities. Only an exact
            // match to WAKEUP_COMMAND triggers it.
            handler.post(() -> {
                if (TextUtils.equals(message, WAKEUP_COMMAND)) {
                    wakeupVoice();
                }
            });
        }
    }

    @Override
    public void onBluetoothSerialWrite(String message) {
        L.e("spp写入数据:" + message);
    }

    private void wakeupVoice() {
        L.e("调用到wakeupVoice了");
        // A second wake-up within 2000 ms of the last accepted one is dropped. For example, with
        // the last one at 10000 ms, a call at 11500 is ignored and one at 12001 passes. The
        // timestamp is updated before the activity-count check, so a wake-up dropped because no
        // activity is open still restarts the window.
        if (System.currentTimeMillis() - lastWakeUp > 2000) {
            lastWakeUp = System.currentTimeMillis();
            if(CarApp.from(context).getActivityCount()==0){
                return;
            }
            Activity currentActivity = CarApp.from(context).getCurrentActivity();
            // MainActivity reacts directly, and NavigationActivity reacts only while navigating.
            // Any other current activity causes MainActivity to be started with the wake-up extra.
            // CLEAR_TOP brings an existing MainActivity forward, and NEW_TASK is set because the
            // start comes from a stored context rather than an activity.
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
     * Returns DISCONNECT whenever the headset profile is down, even if sppState still says
     * connected.
     */
    public int getState() {
        if (!HeadsetChecker.get().isHeadsetConnected()) {
            return STATE_DISCONNECT;
        }

        return sppState;
    }

    /**
     * Adds without checking for duplicates, so registering a listener twice makes it notified
     * twice, and removeCallback removes one occurrence.
     */
    public void setOnClientStatusCallback(OnClientStatusCallback callback) {
        callbacks.add(callback);
    }

    public void removeCallback(OnClientStatusCallback callback) {
        callbacks.remove(callback);
    }

    public interface OnClientStatusCallback {
        void onStatusCallback(int state);

    }

    private String[][] command = {
            {VBLE_COMMAND_CALL_ANSWER, "AT+CALLANSW", "+CALLANSW"},
            {VBLE_COMMAND_CALL_END, "AT+CALLEND", "+CALLEND"},
            {VBLE_COMMAND_MAKE_CALL, "AT+DIAL=", "+DIAL"},
            {VBLE_COMMAND_WAKE_UP, "AT+WAKEUP", "+WAKEUP"},
            {VBLE_COMMAND_SET_FM, "AT+FMFREQ=", "+FMFREQ"},
            {VBLE_COMMAND_VOICE_START, "AT+VOICESTART", "+VOICESTART"},
            {VBLE_COMMAND_VOICE_END, "AT+VOICESTOP", "+VOICESTOP"}
    };

}
