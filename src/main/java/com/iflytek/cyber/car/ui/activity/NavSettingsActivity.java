/*
 * Shows navigation settings from the nav_settings XML in a preference fragment placed in the
 * activity's container. The toolbar's navigation icon acts as Back. The fragment seeds the
 * emulator speed slider from the stored value, or 40 when none is stored. It updates the slider's
 * summary text as the user moves it.
 */
package com.iflytek.cyber.car.ui.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;

import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;

import moe.shizuku.preference.PreferenceFragment;
import moe.shizuku.preference.SeekBarPreference;

public class NavSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nav_settings);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(v -> onBackPressed());

        // This runs on every creation with no savedInstanceState check, so after recreation the
        // restored fragment is replaced by a new one.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, new NavSettingsFragment())
                .commitAllowingStateLoss();
    }

    public static class NavSettingsFragment extends PreferenceFragment {
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            addPreferencesFromResource(R.xml.nav_settings);
            SharedPreferences prefs = PreferenceManager.from(getContext());
            prefs.getBoolean("electronic_eye", true);
            SeekBarPreference emulatorSpeed = (SeekBarPreference) findPreference("emulator_speed");
            // With nothing stored, the slider starts at 40 and its summary is the emulator_speed
            // string formatted with 40.
            int emulatorSpeedValue = prefs.getInt("emulator_speed", 40);
            emulatorSpeed.setValue(emulatorSpeedValue);
            emulatorSpeed.setSummary(getString(R.string.emulator_speed, emulatorSpeedValue));
            // Returning true accepts the change. The cast is wrapped so a value that is not an
            // Integer only logs and still goes through.
            emulatorSpeed.setOnPreferenceChangeListener((preference, newValue) -> {
                try {
                    preference.setSummary(getString(R.string.emulator_speed, (Integer) newValue));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return true;
            });
        }

        @Nullable
        @Override
        public DividerDecoration onCreateItemDecoration() {
            // Supplies the fragment's own divider decoration for the preference list.
            return new CategoryDivideDividerDecoration();
        }
    }

}
