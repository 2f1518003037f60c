/*
 * Shows a device preparation page with one button that advances whichever flow hosts it. The host
 * is kept from onAttach and its type is checked on each tap, so the same fragment serves both the
 * add-device flow and the guide.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.activity.AddDeviceActivity;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.util.logger.L;

/**
 * 等待连接（设备准备）页：提示用户打开设备并保持可连接，点击按钮进入连接。
 * Under AddDeviceActivity the button goes on to its connect page; under GuideActivity it goes on to
 * the device type step, which then leads to the guide's connect page.
 */
public class WaitConnectDeviceFragment extends Fragment {

    /**
     * Any host is accepted here, unlike the guide fragments that cast on attach.
     */
    private Context context;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_wait_connect_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_start_connect).setOnClickListener(v -> {
            L.e("设备已准备好，开始连接");
            // A host that is neither activity type is not an error: the tap only logs.
            if (context instanceof AddDeviceActivity) {
                ((AddDeviceActivity) context).startConnect();
            } else if (context instanceof GuideActivity) {
                ((GuideActivity) context).startDeviceType();
            }
        });
    }
}
