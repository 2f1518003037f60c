/*
 * Inflates a fixed agreement layout and adds no behaviour of its own; scrolling and text come from
 * the layout resource.
 */
package com.iflytek.cyber.car.ui.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iflytek.cyber.car.R;

/**
 * 用户协议：可滚动的协议正文，由 ProtocolActivity 放入 protocol_container
 */
public class ProtocolFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_protocol, container, false);
    }
}
