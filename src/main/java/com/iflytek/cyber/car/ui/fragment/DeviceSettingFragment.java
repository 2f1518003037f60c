/*
 * Shows the settings for one headset, the `device` held by the hosting DeviceActivity. The user
 * enters an FM frequency and picks car-device or phone audio output, and both are kept in default
 * shared preferences. The frequency is also sent over SppController. setCardContent enables or
 * greys out these controls depending on whether HeadsetChecker's connected device has the same
 * name, loads the device logo and, for some devices, asks IFlyHome whether the music service is
 * enabled. The fragment registers as SppController's status callback in onViewCreated, re-runs
 * setCardContent on each status change and unregisters in onDestroy.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.headset.SendDataUtils;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.music.DeviceDetail;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.DeviceHintActivity;
import com.iflytek.cyber.car.ui.activity.WebViewActivity;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import moe.shizuku.preference.PreferenceManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceSettingFragment extends Fragment implements View.OnClickListener, SppController.OnClientStatusCallback {
    /**
     * Preferences key for the float frequency as saved by the save button, e.g. 96.8;
     * onViewCreated falls back to 96.8 when it is absent.
     */
    public static final String KEY_FM_HERTZ = "fm_hertz";
    public static final String MODE_PHONE = "PHONE";
    public static final String MODE_DEVICE = "DEVICE";
    /**
     * Preferences key holding MODE_PHONE or MODE_DEVICE; every reader here treats a missing or
     * empty value the same as MODE_DEVICE.
     */
    public static final String KEY_AUDIO_MODE = "mode";
    /**
     * Set in onAttach by casting the context, so this fragment can only be hosted by
     * DeviceActivity; any other host throws ClassCastException there.
     */
    private DeviceActivity activity;
    private EditText fmText;
    private Button saveBtn;
    private View view;
    private ProgressDialog progressDialog;
    private SharedPreferences preferences;
    private TextView phoneVolumeText;
    private TextView deviceVolumeText;
    private Context context;
    private ImageView deviceImage;
    private CardView deviceCard;
    private TextView deviceText;
    private TextView statusText;
    private CardView bondCard;
    private TextView bondText;
    private TextView arrowText;
    private ImageView bondImage;
    /**
     * Set to true just before the disconnect path opens DeviceHintActivity.
     */
    private boolean isAccessSetting = false;

    /**
     * Requests the logo URL for the device's type id asynchronously and loads it into image_device
     * with Glide; called at the end of every setCardContent.
     */
    private void getInfo() {
        L.e("当前：" + activity.device.typeId);
        CarApp.from(context).createDeviceApi().getLogoUrl(activity.device.typeId).enqueue(new Callback<LogoUrl>() {
            @Override
            public void onResponse(Call<LogoUrl> call, Response<LogoUrl> response) {
                L.e("数据:" + response.body());
                // Looks the image view up again from `view`, the root stored by onViewCreated.
                DeviceSettingFragment.this.deviceImage = view.findViewById(R.id.image_device);
                LogoUrl logoUrl = response.body();
                // A null body, or a page already left, leaves the current image unchanged;
                // failures are ignored.
                if (logoUrl != null && !activity.isDestroyed()) {
                    GlideApp.with(context).load(logoUrl.logoUrl).into(deviceImage);
                }
            }

            @Override
            public void onFailure(Call<LogoUrl> call, Throwable t) {

            }
        });
    }

    /**
     * Runs before onCreateView and onViewCreated, so context, preferences and activity are ready
     * for them.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        activity = (DeviceActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this the fragment's menu, and with it the disconnect action, is never inflated.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_device_setting, container, false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Disconnect has three cases. If HeadsetChecker's connected device equals this one and it is a
     * new device or supports AT disconnect, the Bluetooth target and HeadsetChecker are both
     * disconnected. If it matches but neither holds, only HeadsetChecker disconnects and
     * DeviceHintActivity is opened after returning to the list. Otherwise nothing is disconnected.
     * Every case deletes the stored record by name and calls startList; the item is still passed
     * to super.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.disconnect_action) {
            // Logging is guarded because connectDevice is null when nothing is connected.
            if (HeadsetChecker.get().connectDevice != null) {
                L.e(HeadsetChecker.get().connectDevice.toString());
            }
            if (HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice.equals(activity.device) && (HeadsetChecker.get().isNewDevice() || HeadsetChecker.get().hasAtDisconnect())) {
                activity.bc.disconnectTarget(HeadsetChecker.get().device);
                HeadsetChecker.get().disconnectDevice(activity);
                BluetoothHelper getStore = new BluetoothHelper(activity);
                getStore.delete(activity.device.name);
                activity.startList();
            } else if (HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice.equals(activity.device) && !HeadsetChecker.get().isNewDevice() && !HeadsetChecker.get().hasAtDisconnect()) {
                HeadsetChecker.get().disconnectDevice(activity);
                BluetoothHelper getStore = new BluetoothHelper(activity);
                getStore.delete(activity.device.name);
                activity.startList();

                isAccessSetting = true;
                startActivity(new Intent(activity, DeviceHintActivity.class));
            } else {
                BluetoothHelper getStore = new BluetoothHelper(activity);
                getStore.delete(activity.device.name);
                activity.startList();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Dereferences fmText, saveBtn and both volume views, so it must run only after onViewCreated
     * has assigned them. That is why onViewCreated calls it last. Connection is decided by
     * comparing names here, unlike the equals check in onOptionsItemSelected.
     */
    public void setCardContent() {
        bondCard = view.findViewById(R.id.card_bond);
        bondText = view.findViewById(R.id.text_bond);
        bondImage = view.findViewById(R.id.image_bond);
        arrowText = view.findViewById(R.id.text_arrow);
        deviceCard = view.findViewById(R.id.card_device);
        deviceImage = view.findViewById(R.id.image_device);
        deviceText = view.findViewById(R.id.text_device);
        statusText = view.findViewById(R.id.text_status);
        deviceText.setText(activity.device.name);
        String mode = preferences.getString(KEY_AUDIO_MODE, null);
        if (HeadsetChecker.get().connectDevice != null && activity.device.name.equals(HeadsetChecker.get().connectDevice.name)) {
            statusText.setText("已连接设备");
            deviceCard.setOnClickListener(null);
            fmText.setBackgroundResource(R.drawable.shape_small_label);
            fmText.setTextColor(Color.parseColor("#085CF9"));//获取对应颜色值
            fmText.setEnabled(true);
            ColorStateList csl = activity.getResources().getColorStateList(R.color.tv_volume_selector);
            deviceVolumeText.setTextColor(csl);
            phoneVolumeText.setTextColor(csl);
            deviceVolumeText.setBackgroundResource(R.drawable.bg_volume_selector);
            phoneVolumeText.setBackgroundResource(R.drawable.bg_volume_selector);
            deviceVolumeText.setClickable(true);
            phoneVolumeText.setClickable(true);
            saveBtn.setBackgroundResource(R.drawable.bg_route_choose_start);
            saveBtn.setTextColor(activity.getResources().getColor(R.color.white_87_alpha));
            // Missing, empty or DEVICE selects the car-device option and PHONE selects the phone
            // option; any other stored value leaves both selections as they were.
            if (TextUtils.isEmpty(mode) || TextUtils.equals(mode, MODE_DEVICE)) {
                deviceVolumeText.setSelected(true);
                phoneVolumeText.setSelected(false);
            } else if (TextUtils.equals(mode, MODE_PHONE)) {
                deviceVolumeText.setSelected(false);
                phoneVolumeText.setSelected(true);
            }
            saveBtn.setClickable(true);

            // Names starting with "XIAOFEI" skip the remote lookup and hide the music card.
            if (!activity.device.name.startsWith("XIAOFEI")) {
                // The id is the fixed prefix plus the name with hyphens and underscores removed,
                // e.g. name "AB-C_1" gives "YOUR_APP_ID.ABC1".
                IFlyHome.INSTANCE.getDeviceDetail("YOUR_APP_ID." + activity.device.name.replace("-", "").replace("_", ""), new ResponseCallback() {
                    @Override
                    public void onResponse(@NotNull retrofit2.Response<String> response) {
                        L.e("getDeviceDetail:" + response.body());
                        // A null body makes Gson return null, which, like a missing musicAccess,
                        // falls to the else branch and shows the enabled text.
                        DeviceDetail deviceDetail = new Gson().fromJson(response.body(), DeviceDetail.class);
                        if (deviceDetail != null && deviceDetail.getMusicAccess() != null
                                && !deviceDetail.getMusicAccess().getMusicEnable()) {
                            bondCard.setVisibility(View.VISIBLE);
                            bondText.setText("您未开通音乐功能，点击前往开通");
                            bondImage.setVisibility(View.VISIBLE);
                            // Tapping opens WebViewActivity with the detail's redirect URL under
                            // the "custom_url" extra.
                            bondCard.setOnClickListener(v -> {
                                Intent intent = new Intent(activity, WebViewActivity.class);
                                intent.putExtra("custom_url", deviceDetail.getMusicAccess().getRedirectUrl());
                                startActivity(intent);
                            });
                            arrowText.setVisibility(View.VISIBLE);
                        } else {
                            bondCard.setVisibility(View.VISIBLE);
                            bondImage.setVisibility(View.INVISIBLE);
                            bondText.setText("您已开通音乐功能，可正常使用");
                            bondCard.setOnClickListener(null);
                            arrowText.setVisibility(View.INVISIBLE);
                        }

                    }

                    @Override
                    public void onFailure(@NotNull retrofit2.Call<String> call, @NotNull Throwable t) {

                    }
                });
            } else {
                // GONE also removes the card's space from the layout, unlike the INVISIBLE used
                // for the image and arrow.
                bondCard.setVisibility(View.GONE);
            }

        } else {
            // Disconnected: greys out the FM field, both volume options and the save button,
            // disables them and clears both selections.
            statusText.setText("未连接设备");
            fmText.setBackgroundResource(R.drawable.shape_small_label_dark);
            fmText.setTextColor(Color.parseColor("#9E9E9E"));//获取对应颜色值
            fmText.setEnabled(false);
            deviceVolumeText.setTextColor(Color.parseColor("#9E9E9E"));
            phoneVolumeText.setTextColor(Color.parseColor("#9E9E9E"));
            deviceVolumeText.setClickable(false);
            phoneVolumeText.setClickable(false);
            deviceVolumeText.setSelected(false);
            phoneVolumeText.setSelected(false);
            phoneVolumeText.setBackgroundResource(R.drawable.bg_volume_selector_dark);
            deviceVolumeText.setBackgroundResource(R.drawable.bg_volume_selector_dark);
            saveBtn.setBackgroundResource(R.drawable.bg_route_choose_start_dark);
            saveBtn.setTextColor(Color.parseColor("#9E9E9E"));
            saveBtn.setClickable(false);
        }
        getInfo();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and removed in onDestroy, so status changes rebuild the cards while the
        // fragment exists.
        SppController.get().setOnStatusCallback(this);
        this.view = view;
        activity.setToolBarText("设备详情");
        fmText = view.findViewById(R.id.text_fm);
        // Allows digits and a decimal point, so values like 96.8 can be typed.
        fmText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        saveBtn = view.findViewById(R.id.btn_save);
        // Text that does not parse, such as an empty field, throws NumberFormatException. That is
        // caught, so nothing is saved or sent and the screen stays open.
        saveBtn.setOnClickListener(v -> {
            try {
                float syncfm = Float.valueOf(fmText.getText().toString());
                String mode = preferences.getString(DeviceSettingFragment.KEY_AUDIO_MODE, null);
                // The 87.5–108 clamp and its toast apply only in device mode. In phone mode the
                // typed value is saved and sent unchanged. Example: 120 becomes 108 and 80 becomes
                // 87.5, each with a "too high" or "too low" toast.
                if (TextUtils.isEmpty(mode) || TextUtils.equals(mode, DeviceSettingFragment.MODE_DEVICE)) {
                    if (syncfm >= 87.5 && syncfm <= 108) {
                        Toast.makeText(activity, "已将音频输出发送到" + syncfm + "的调频频率", Toast.LENGTH_SHORT).show();
                    } else if (syncfm < 87.5) {
                        syncfm = 87.5f;
                        Toast.makeText(activity, "设置值过低，已将音频输出发送到" + syncfm + "的调频频率", Toast.LENGTH_SHORT).show();
                    } else if (syncfm > 108) {
                        syncfm = 108;
                        Toast.makeText(activity, "设置值过高，已将音频输出发送到" + syncfm + "的调频频率", Toast.LENGTH_SHORT).show();
                    }
                }
                // Stores the value after any clamping, so the field shows it next time.
                preferences.edit().putFloat(DeviceSettingFragment.KEY_FM_HERTZ, syncfm).apply();
                // syncfm乘以10转成int型
                int freq = (int) (syncfm * 10);
                L.e("  onActionUpListener, fm:" + freq);
                // New devices get a packet built by SendDataUtils; others get a text AT command
                // such as "AT+FMFREQ=968".
                if (HeadsetChecker.get().isNewDevice()) {
                    SppController.get().sendCommand(SendDataUtils.startFmRequest(freq));
                } else {
                    SppController.get().sendCommand("AT+FMFREQ=" + freq);
                }
                // Closes the host activity once the command is sent.
                activity.finish();
            } catch (NumberFormatException e) {
                // ignore
            }
        });
        // Shows the saved frequency, or 96.8 when none is stored.
        float fm = preferences.getFloat(DeviceSettingFragment.KEY_FM_HERTZ, 96.8f);
        fmText.setText(String.valueOf(fm));
        deviceVolumeText = view.findViewById(R.id.text_device_volume);
        phoneVolumeText = view.findViewById(R.id.text_phone_volume);
        deviceVolumeText.setOnClickListener(this);
        phoneVolumeText.setOnClickListener(this);
        setCardContent();
    }

    /**
     * Re-applies the stored mode to the two options whenever the fragment resumes, regardless of
     * connection state, e.g. after returning from DeviceHintActivity or the web page.
     */
    @Override
    public void onResume() {
        super.onResume();
        String mode = preferences.getString(DeviceSettingFragment.KEY_AUDIO_MODE, null);
        if (TextUtils.isEmpty(mode) || TextUtils.equals(mode, DeviceSettingFragment.MODE_DEVICE)) {
            deviceVolumeText.setSelected(true);
            phoneVolumeText.setSelected(false);
        } else if (TextUtils.equals(mode, DeviceSettingFragment.MODE_PHONE)) {
            deviceVolumeText.setSelected(false);
            phoneVolumeText.setSelected(true);
        }
    }

    /**
     * Taps on an already selected option do nothing. Otherwise both selections are switched and
     * the mode is saved. AudioModeController then applies it 500 ms later. The preference is
     * written first so setModeByPreference reads the new value; apply() updates the in-memory
     * preferences at once.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.text_device_volume) {
            if (!v.isSelected()) {
                L.e("点击车载播放按钮");
                v.setSelected(true);
                phoneVolumeText.setSelected(false);
                preferences.edit().putString(KEY_AUDIO_MODE, MODE_DEVICE).apply();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioModeController.setModeByPreference(activity);
                    }
                }, 500);
            }
        } else if (v.getId() == R.id.text_phone_volume) {
            L.e("点击手机播放按钮");
            if (!v.isSelected()) {
                v.setSelected(true);
                deviceVolumeText.setSelected(false);
                preferences.edit().putString(KEY_AUDIO_MODE, MODE_PHONE).apply();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioModeController.setModeByPreference(activity);
                    }
                }, 500);
            }
        }
    }

    /**
     * The state value is only logged; every change rebuilds the whole card state from
     * HeadsetChecker and preferences.
     */
    @Override
    public void onStatusCallback(int state) {
        L.e("蓝牙状态变更status:" + state);
        setCardContent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters so SppController no longer calls into this destroyed fragment.
        SppController.get().removeStatusCallback(this);
    }
}
