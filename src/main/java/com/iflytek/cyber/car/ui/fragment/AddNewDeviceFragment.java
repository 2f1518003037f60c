/*
 * Shows the entry screen for adding a device, with two actions: the add-device button opens
 * AddDeviceActivity and the buy link opens BuyDeviceActivity. It holds no state. Both listeners
 * are attached in onViewCreated once the layout from onCreateView exists, and nothing here waits
 * for a result from either activity.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.activity.AddDeviceActivity;
import com.iflytek.cyber.car.ui.activity.BuyDeviceActivity;

public class AddNewDeviceFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_device, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_add_device).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), AddDeviceActivity.class));
        });
        view.findViewById(R.id.tv_buy_device).setOnClickListener(v -> {
            startActivity(new Intent(getContext(), BuyDeviceActivity.class));
        });
    }
}
