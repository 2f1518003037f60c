/*
 * Lets the user choose the FM frequency that device audio is sent to, and whether audio plays on
 * the device or the phone. The frequency comes from a typed value that is saved on button press or
 * from a scale view that commits on release, and each path stores it, sends it to the device as an
 * AT command and sets music volume. The output mode lives in shared preferences under
 * KEY_AUDIO_MODE. onResume draws the two mode buttons from it and onClick rewrites it. A missing
 * or empty mode counts as device mode everywhere.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.impl.media.VolumeUtils;
import com.iflytek.cyber.car.ui.view.LoopScaleView;
import com.iflytek.cyber.car.device.phone.AudioModeController;
import com.iflytek.cyber.car.util.L;

import moe.shizuku.preference.PreferenceManager;

public class DeviceFragment extends Fragment implements View.OnClickListener {

    public static final String KEY_FM_HERTZ = "fm_hertz";

    public static final String KEY_AUDIO_MODE = "mode";
    public static final String MODE_DEVICE = "DEVICE";
    public static final String MODE_PHONE = "PHONE";


    private SharedPreferences preferences;

    private EditText fmText;

    private Button saveBtn;

    private TextView tvDeviceVolume;
    private TextView tvPhoneVolume;
    private Context context;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept so the listeners can look up the audio service after attach.
        this.context = context;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        CardView cardView = view.findViewById(R.id.card_device);
        TextView tvFm = view.findViewById(R.id.tv_fm);
        tvDeviceVolume = view.findViewById(R.id.tv_device_volume);
        tvPhoneVolume = view.findViewById(R.id.tv_phone_volume);

        LoopScaleView scaleView = view.findViewById(R.id.scale_view);

        fmText = view.findViewById(R.id.text_fm);
        fmText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        saveBtn = view.findViewById(R.id.btn_save);
        saveBtn.setOnClickListener(v -> {
            try {
                // Empty or non-numeric text throws NumberFormatException, which is caught below,
                // so nothing is saved or sent and the activity stays open.
                float fmResult = Float.valueOf(fmText.getText().toString());
                String oldMode = preferences.getString(KEY_AUDIO_MODE, null);
                // in device mode the value is clamped to the FM band 87.5 - 108.0
                if (TextUtils.isEmpty(oldMode) || TextUtils.equals(oldMode, MODE_DEVICE)) {
                    // In phone mode this block is skipped, so any parsed value is stored and sent
                    // unclamped and no toast is shown.
                    if (fmResult >= 87.5f && fmResult <= 108.0f) {
                        Toast.makeText(getContext(), "已将音频输出发送到" + fmResult + "的调频频率", Toast.LENGTH_SHORT).show();
                    } else if (fmResult < 87.5f) {
                        fmResult = 87.5f;
                        Toast.makeText(getContext(), "设置值过低，已将音频输出发送到" + fmResult + "的调频频率", Toast.LENGTH_SHORT).show();
                    } else if (fmResult > 108.0f) {
                        fmResult = 108.0f;
                        Toast.makeText(getContext(), "设置值过高，已将音频输出发送到" + fmResult + "的调频频率", Toast.LENGTH_SHORT).show();
                    }
                }

                preferences.edit().putFloat(KEY_FM_HERTZ, fmResult).apply();
                // Tenths of a megahertz, truncated: 87.5 becomes 875, so the command is
                // AT+FMFREQ=875.
                int fm = (int) (fmResult * 10);
                L.e("  onActionUpListener, fm:" + fm);
                SppController.get().sendCommand("AT+FMFREQ=" + fm);
                VolumeUtils.setStreamVolumePercent((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), AudioManager.STREAM_MUSIC, 90);
                // Only the save button closes the host activity; releasing the scale view does
                // not.
                getActivity().finish();
            } catch (NumberFormatException e) {
                // ignore
            }
        });

        // The label mirrors the scale while dragging, and the release handler below reads its
        // value back from this label.
        scaleView.setOnValueChangeListener(hz -> tvFm.setText(String.valueOf(hz)));
        scaleView.setOnActionUpListener(() -> {
            // Assumes the label holds a number, which holds once it has been set from the stored
            // value or the scale.
            float result = Float.valueOf(tvFm.getText().toString());
            preferences.edit().putFloat(KEY_FM_HERTZ, result).apply();
            int fm = (int) (result * 10);
            L.e("  onActionUpListener, fm:" + fm);
            SppController.get().sendCommand("AT+FMFREQ=" + fm);
            VolumeUtils.setStreamVolumePercent((AudioManager) context.getSystemService(Context.AUDIO_SERVICE), AudioManager.STREAM_MUSIC, 90);
        });
        // 96.8 is used when nothing has been saved yet.
        float fm = preferences.getFloat(KEY_FM_HERTZ, 96.8f);
        fmText.setText(String.valueOf(fm));
        tvFm.setText(String.valueOf(fm));
        // The scale offset is tenths above 87: a stored 87.5 gives an offset of 5.
        scaleView.setViewTranslateX((int) ((fm - 87f) * 10));

        tvDeviceVolume.setOnClickListener(this);
        tvPhoneVolume.setOnClickListener(this);
        TextView tvDeviceName = view.findViewById(R.id.tv_device_name);
        tvDeviceName.setText(HeadsetChecker.name);
        TextView tvConnectStatus = view.findViewById(R.id.tv_connect_status);
        // The status always shows the connected string; no live connection state is checked here.
        tvConnectStatus.setText(R.string.bluetooth_already_connect);
    }

    @Override
    public void onResume() {
        super.onResume();
        String oldMode = preferences.getString(KEY_AUDIO_MODE, null);
        // An unset mode selects device output. A stored value other than the two known modes
        // leaves both buttons as they are.
        if (TextUtils.isEmpty(oldMode) || TextUtils.equals(oldMode, MODE_DEVICE)) {
            tvDeviceVolume.setSelected(true);
            tvPhoneVolume.setSelected(false);
        } else {
            if (TextUtils.equals(oldMode, MODE_PHONE)) {
                tvDeviceVolume.setSelected(false);
                tvPhoneVolume.setSelected(true);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_device_volume) {
            // Tapping the option that is already selected does nothing, so the mode is not
            // rewritten or reapplied.
            if (!v.isSelected()) {
                L.e("点击车载播放按钮");
                v.setSelected(true);
                tvPhoneVolume.setSelected(false);
                preferences.edit().putString(KEY_AUDIO_MODE, MODE_DEVICE).apply();
                // The preference is written before the delayed call is posted, and the call
                // applies the mode half a second later on the view's thread.
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioModeController.setModeByPreference(getContext());
                    }
                }, 500L);
            }
        } else if (v.getId() == R.id.tv_phone_volume) {
            L.e("点击手机播放按钮");
            if (!v.isSelected()) {
                v.setSelected(true);
                tvDeviceVolume.setSelected(false);
                preferences.edit().putString(KEY_AUDIO_MODE, MODE_PHONE).apply();
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AudioModeController.setModeByPreference(getContext());
                    }
                }, 500L);
            }
        }
    }
}
