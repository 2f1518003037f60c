/*
 * Shows the guide step where the user chooses between buying a device, connecting one or skipping
 * setup. Connect hands control back to the host through startWaitConnect, and buy opens
 * BuyDeviceActivity. Skip, after confirmation, opens LoginActivity and finishes the guide.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.ui.activity.BuyDeviceActivity;
import com.iflytek.cyber.car.ui.activity.GuideActivity;
import com.iflytek.cyber.car.ui.activity.LoginActivity;

public class DeviceChoiceFragment extends Fragment {

    private Context context;

    private GuideActivity guide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        // The cast means the fragment can only be attached to a GuideActivity; any other host
        // throws ClassCastException, so guide is non-null after attach.
        this.guide = (GuideActivity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_device_choice, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView tvSkip = view.findViewById(R.id.tv_skip);
        // Skipping needs confirmation; cancel just closes the dialog.
        tvSkip.setOnClickListener(v -> {
            new AlertDialog.Builder(context)
                    .setMessage(R.string.skip_tips)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.skip_text, (dialog, which) -> {
                        startActivity(new Intent(context, LoginActivity.class));
                        guide.finish();
                    })
                    .show();
        });
        view.findViewById(R.id.btn_buy).setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), BuyDeviceActivity.class));
        });
        view.findViewById(R.id.btn_connect).setOnClickListener(v -> {
            // The guide decides the next step; this fragment keeps no state of its own.
            guide.startWaitConnect();
        });
        if (guide != null) {
            tvSkip.setVisibility(View.VISIBLE);
        } else {
            tvSkip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A login-success result closes the guide; other results leave it open.
        if (resultCode == LoginActivity.RESULT_LOGIN_SUCCESS && guide != null) {
            guide.finish();
        }
    }
}
