/*
 * Lets the user pick landscape or portrait by tapping one of two child text views, saving the pick
 * through PreferenceManager and showing it through the views' selected state. The children are
 * looked up once inflation finishes, and the saved mode is restored at that point. Later clicks
 * update both views and the stored value together.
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

/**
 * Two-option selector for navigation screen mode. The choice is stored under the
 * "navigation_screen_mode" preference as "land" or "port", and at most one of the two views is
 * selected at a time.
 */
public class NavigationScreenModeLayout extends LinearLayout implements View.OnClickListener {
    private TextView landscape;
    private TextView portrait;

    public NavigationScreenModeLayout(@NonNull Context context) {
        super(context);
    }

    public NavigationScreenModeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationScreenModeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only after inflation, so they are looked up here rather than in the
        // constructors. A layout missing either id makes findViewById return null, and the
        // setOnClickListener call then throws.
        landscape = findViewById(R.id.text_landscape);
        landscape.setOnClickListener(this);
        portrait = findViewById(R.id.text_portrait);
        portrait.setOnClickListener(this);

        // Falls back to "land" when nothing is stored. Any other stored value matches neither
        // branch and leaves both views as inflated.
        String currentMode = PreferenceManager.getString(getContext(), "navigation_screen_mode", "land");
        if(currentMode.equals("land")) {
            landscape.setSelected(true);
            portrait.setSelected(false);
        }else if(currentMode.equals("port")){
            landscape.setSelected(false);
            portrait.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping the view that is already selected just writes the same value again.
        if(v.getId()==R.id.text_landscape){
            v.setSelected(true);
            portrait.setSelected(false);
            PreferenceManager.putString(getContext(), "navigation_screen_mode", "land");
        }else if(v.getId()==R.id.text_portrait){
            v.setSelected(true);
            landscape.setSelected(false);
            PreferenceManager.putString(getContext(), "navigation_screen_mode", "port");
        }
    }
}
