/*
 * Shows the guide's intro screen, and its start button hands control to the host GuideActivity by
 * calling startGuide.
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
import com.iflytek.cyber.car.ui.activity.GuideActivity;

public class GuideIntroFragment extends Fragment {
    private GuideActivity guide;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a GuideActivity, or this cast throws ClassCastException when the
        // fragment attaches.
        guide = ((GuideActivity) context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_intro, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The guide reference is set in onAttach, which runs before this method, so it is in place
        // when the click listener is set.
        view.findViewById(R.id.btn_start_guide)
                .setOnClickListener(v -> guide.startGuide());
    }
}
