/*
 * Supplies the view and data for a bubble whose button opens AddDeviceActivity. The data is
 * whatever setConnectQ11Bubble last stored, returned unchanged by getBubbleData, and it stays null
 * until that setter runs.
 */
package com.iflytek.cyber.car.ui.view.bubble.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.activity.AddDeviceActivity;
import com.iflytek.cyber.car.ui.view.bubble.BubbleAdapter;
import com.iflytek.cyber.car.ui.view.bubble.model.ConnectQ11Bubble;

public class ConnectQ11BubbleAdapter extends BubbleAdapter<ConnectQ11Bubble> {
    private ConnectQ11Bubble connectQ11Bubble;

    @Override
    public View onCreateBubbleView(Context context, ViewGroup parent) {
        // Inflated with a null parent and the parent argument unused, so layout params on the
        // layout's root are not applied here.
        return LayoutInflater.from(context).inflate(R.layout.bubble_connect_q11, null);
    }

    public void setConnectQ11Bubble(ConnectQ11Bubble connectQ11Bubble) {
        this.connectQ11Bubble = connectQ11Bubble;
    }

    @Override
    public void onBindBubbleView(View view) {
        view.findViewById(R.id.connect_q11).setOnClickListener(v -> {
            Context context = v.getContext();
            // The activity is started from the clicked view's own context.
            if (context != null) {
                Intent intent = new Intent(context, AddDeviceActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public ConnectQ11Bubble getBubbleData() {
        return connectQ11Bubble;
    }
}
