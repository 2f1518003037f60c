/*
 * Pair of mutually exclusive toggles that choose between two navigation display modes and persist
 * the choice as "0" or "1" under the "navigation_mode" preference. onFinishInflate binds both
 * child views from the inflated XML and restores their selected state; each tap selects one
 * toggle, clears the other and saves its value.
 */
package com.iflytek.cyber.car.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

public class NavigationModeLayout extends LinearLayout
        implements
        View.OnClickListener {

    private TextView carMode;
    private TextView northMode;

    public NavigationModeLayout(@NonNull Context context) {
        super(context);
    }

    public NavigationModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        carMode = findViewById(R.id.tv_car_mode);
        carMode.setOnClickListener(this);
        northMode = findViewById(R.id.tv_north_mode);
        northMode.setOnClickListener(this);
        String navigationMode = PreferenceManager
                .getString(getContext(), "navigation_mode", "0");
        // A missing preference reads as "0", so the first toggle starts selected; any value other
        // than "0" or "1" leaves both toggles in their default state.
        if (navigationMode.equals("0")) {
            carMode.setSelected(true);
            northMode.setSelected(false);
        } else if (navigationMode.equals("1")) {
            carMode.setSelected(false);
            northMode.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the already selected toggle rewrites the same value and changes nothing visible.
        if (v.getId() == R.id.tv_car_mode) {
            v.setSelected(true);
            northMode.setSelected(false);
            PreferenceManager.putString(getContext(), "navigation_mode", "0");
        } else if (v.getId() == R.id.tv_north_mode) {
            v.setSelected(true);
            carMode.setSelected(false);
            PreferenceManager.putString(getContext(), "navigation_mode", "1");
        }
    }
}
