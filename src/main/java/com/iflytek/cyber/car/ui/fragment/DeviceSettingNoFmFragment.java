/*
 * Shows the details of the device held by the hosting DeviceActivity: its name, whether it is
 * connected, its logo and, for a connected device whose name does not start with XIAOFEI, whether
 * music access is enabled. onViewCreated registers the fragment with SppController and fills the
 * cards, each later status callback refills them, and onDestroy removes the registration. The
 * disconnect menu item always deletes the stored record and returns to the device list; it picks
 * one of three paths by whether HeadsetChecker's connected device matches and is new. The
 * hint-screen path sets a flag that a later continueConnect call uses to reconnect once.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.GlideApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.BluetoothHelper;
import com.iflytek.cyber.car.device.bluetooth.HeadsetChecker;
import com.iflytek.cyber.car.device.bluetooth.spp.SppController;
import com.iflytek.cyber.car.model.device.LogoUrl;
import com.iflytek.cyber.car.model.music.DeviceDetail;
import com.iflytek.cyber.car.ui.activity.DeviceActivity;
import com.iflytek.cyber.car.ui.activity.DeviceHintActivity;
import com.iflytek.cyber.car.ui.activity.WebViewActivity;
import com.iflytek.cyber.car.util.logger.L;
import com.iflytek.home.sdk.IFlyHome;
import com.iflytek.home.sdk.callback.ResponseCallback;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceSettingNoFmFragment extends Fragment implements SppController.OnClientStatusCallback {

    private ProgressDialog progressDialog;

    private DeviceActivity activity;
    /**
     * Root view kept from onViewCreated so that setCardContent and the network callbacks can look
     * up child views after onCreateView has returned.
     */
    private View view;
    private CardView bondCard;
    private TextView bondText;
    private ImageView bondImage;
    private TextView arrowText;

    private CardView deviceCard;
    private ImageView deviceImage;
    private TextView deviceText;
    private TextView statusText;

    private TextView introduceText;
    private TextView titleText;

    // Set when the user was sent to the hint screen and a reconnect is still pending
    private boolean isAccessSetting = false;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The fragment may only be attached to a DeviceActivity; any other host makes this cast
        // throw.
        activity = (DeviceActivity) context;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_device_setting, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.disconnect_action) {
            // Connected device is this one and counts as new: delete the record, drop the link
            // through the activity's controller, then show the list.
            if (HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice.equals(activity.device) && HeadsetChecker.get().isNewDevice()) {
                new BluetoothHelper(activity)
                        .delete(activity.device.name);
                activity.bc.disconnectTarget(HeadsetChecker.get().device);
                activity.startList();
            } else if(HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice != null && HeadsetChecker.get().connectDevice.equals(activity.device) && !HeadsetChecker.get().isNewDevice()){
                new BluetoothHelper(activity)
                        .delete(activity.device.name);
                activity.startList();
                isAccessSetting = true;
                Intent intent = new Intent(getContext(), DeviceHintActivity.class);
                startActivity(intent);
            }else {
                new BluetoothHelper(activity)
                        .delete(activity.device.name);
                activity.startList();
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fetches the logo URL for the device's typeId and, on success, loads it into the device image
     * with Glide.
     */
    private void getInfo() {
        L.e("当前：" + activity.device.typeId);
        CarApp.from(activity).createDeviceApi().getLogoUrl
                (activity.device.typeId)
                .enqueue(new Callback<LogoUrl>() {
                    @Override
                    public void onResponse(Call<LogoUrl> call, Response<LogoUrl> response) {
                        L.e("数据:" + response.body());
                        deviceImage = view.findViewById(R.id.image_device);
                        LogoUrl logoUrl = response.body();
                        // Retrofit gives a null body for unsuccessful responses; the isDestroyed
                        // check keeps Glide from being started against a finished activity.
                        if (logoUrl != null && !activity.isDestroyed()) {
                            GlideApp.with(activity).load(logoUrl.logoUrl).into(deviceImage);
                        }
                    }

                    @Override
                    public void onFailure(Call<LogoUrl> call, Throwable t) {

                    }
                });
    }

    /**
     * Rebinds every view on each call because it also runs from the status callback; the status
     * text comes from comparing names, and every call ends by fetching the logo.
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
        // Matching here is by name, while the menu handler compares whole device objects with
        // equals.
        if (HeadsetChecker.get().connectDevice != null && activity.device.name.equals(HeadsetChecker.get().connectDevice.name)) {
            statusText.setText("已连接设备");
            deviceCard.setOnClickListener(null);
            if(!activity.device.name.startsWith("XIAOFEI")){
                IFlyHome.INSTANCE.getDeviceDetail(
                        "YOUR_CLIENT_ID." + activity.device.name.replace("-", "").replace("_",""),
                        new ResponseCallback() {
                            @Override
                            public void onFailure(@NotNull Call<String> call, @NotNull Throwable throwable) {
                            }

                            @Override
                            public void onResponse(@NotNull Response<String> response) {
                                L.e("getDeviceDetail:" + response.body());
                                DeviceDetail detail = new Gson().fromJson(response.body(), DeviceDetail.class);
                                // Only a parsed detail whose music access is present and
                                // explicitly disabled shows the clickable card; a null detail or a
                                // missing music access falls through to the enabled text.
                                if (detail != null && detail.getMusicAccess() != null && !detail.getMusicAccess().getMusicEnable()) {
                                    L.e("未绑定");
                                    bondCard.setVisibility(View.VISIBLE);
                                    bondText.setText("您未开通音乐功能，点击前往开通");
                                    bondImage.setVisibility(View.VISIBLE);
                                    bondCard.setOnClickListener(v -> {

                                        Intent intent = new Intent(activity, WebViewActivity.class);
                                        // The redirect URL from the detail reaches WebViewActivity
                                        // through the custom_url extra.
                                        intent.putExtra("custom_url", detail.getMusicAccess().getRedirectUrl());
                                        startActivity(intent);
                                    });
                                    arrowText.setVisibility(View.VISIBLE);

                                } else {
                                    L.e("已绑定");
                                    bondCard.setVisibility(View.VISIBLE);
                                    bondImage.setVisibility(View.INVISIBLE);
                                    bondText.setText("您已开通音乐功能，可正常使用");
                                    bondCard.setOnClickListener(null);
                                    arrowText.setVisibility(View.INVISIBLE);

                                }

                            }
                        });
            }else {
                // XIAOFEI devices never show the music card.
                bondCard.setVisibility(View.GONE);
            }
        } else {
            // When not connected, the music card keeps whatever visibility it last had.
            statusText.setText("未连接设备");
        }
        getInfo();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without this the options menu, and so the disconnect action, would not be created.
        setHasOptionsMenu(true);
        return inflater.inflate(R.layout.fragment_device_setting_no_fm, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registration is paired with removeStatusCallback in onDestroy.
        SppController.get().setOnStatusCallback(this);
        // Must be stored before setCardContent below, which looks up views through it.
        this.view = view;
        introduceText = view.findViewById(R.id.text_introduce);
        titleText = view.findViewById(R.id.text_introduce_title);
        activity.setToolBarText("设备详情");
        setCardContent();
    }

    /**
     * Reconnects the activity's device by name only when the hint-screen path set the flag and
     * nothing is connected; clearing the flag limits this to one attempt.
     */
    public void continueConnect() {
        if(isAccessSetting && HeadsetChecker.get().connectDevice == null){
            L.e("进入此界面:"+isAccessSetting+" activityName:"+activity.device.name);
            activity.bc.connect(activity.device.name);
            isAccessSetting = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SppController.get().removeStatusCallback(this);
    }

    @Override
    public void onStatusCallback(int status) {
        L.e("蓝牙状态变更status:"+status);
        setCardContent();
    }

}
