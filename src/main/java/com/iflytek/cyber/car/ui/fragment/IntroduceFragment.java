/*
 * Inflates a fixed help layout and adds no behaviour of its own; any content or interaction lives
 * entirely in that layout resource.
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
 * 了解小飞：功能介绍的帮助内容，由 IntroduceActivity 放入 help_container
 */
public class IntroduceFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_introduce, container, false);
    }
}
