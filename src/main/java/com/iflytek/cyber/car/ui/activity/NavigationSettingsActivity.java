/*
 * Hosts the navigation settings screen, a preference list built from the nav_settings XML. The
 * activity sets up the toolbar with back navigation and places NavSettingsFragment in its
 * container. The fragment loads the emulator speed slider from stored preferences and keeps its
 * summary in step with the chosen value.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import moe.shizuku.preference.Preference;
import moe.shizuku.preference.PreferenceFragment;
import moe.shizuku.preference.SeekBarPreference;

public class NavigationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation_settings);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // commitAllowingStateLoss lets the transaction go through even after the activity state
        // has been saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new NavSettingsFragment()).commitAllowingStateLoss();
    }

    public static class NavSettingsFragment extends PreferenceFragment {

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.nav_settings);
            SharedPreferences sharedPreferences = PreferenceManager.from(getContext());
            sharedPreferences.getBoolean("electronic_eye", true);

            SeekBarPreference emulatorSpeed = (SeekBarPreference) findPreference("emulator_speed");
            // Defaults to 40 when no speed is stored; both the slider and its summary are set from
            // this value.
            int speed = sharedPreferences.getInt("emulator_speed", 40);
            emulatorSpeed.setValue(speed);
            emulatorSpeed.setSummary(getString(R.string.emulator_speed, speed));
            // Rewrites the summary with the new value; returning true accepts the change even if
            // the int cast fails and is caught.
            emulatorSpeed.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    Preference emulatorSpeedPreference = preference;
                    int value = (int) newValue;
                    emulatorSpeedPreference.setSummary(getString(R.string.emulator_speed, value));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }

        @Nullable
        @Override
        public PreferenceFragment.DividerDecoration onCreateItemDecoration() {
            // Supplies the divider decoration used for this preference list.
            return new CategoryDivideDividerDecoration();
        }
    }
}
