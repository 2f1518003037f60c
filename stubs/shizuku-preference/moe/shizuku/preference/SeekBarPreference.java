/*
 * Stand-in for moe.shizuku.preference.SeekBarPreference (RikkaApps MaterialPreference, not served): an
 * integer preference shown with preference-v7's seek bar row (its seekBarPreferenceStyle layout), reading
 * android:max and app:min like preference-v7's SeekBarPreference and storing the value when the thumb is let go.
 */
package moe.shizuku.preference;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.preference.PreferenceViewHolder;
import android.support.v7.preference.R;
import android.util.AttributeSet;
import android.widget.SeekBar;
import android.widget.TextView;

public class SeekBarPreference extends Preference {

    private int value;
    private int min;
    private int max;

    public SeekBarPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SeekBarPreference, defStyleAttr, 0);
        min = a.getInt(R.styleable.SeekBarPreference_min, 0);
        max = Math.max(min, a.getInt(R.styleable.SeekBarPreference_android_max, 100));
        a.recycle();
    }

    public SeekBarPreference(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.seekBarPreferenceStyle);
    }

    public SeekBarPreference(Context context) {
        this(context, null);
    }

    public int getValue() {
        return value;
    }

    /** Clamped to [min, max]; stored and shown again when it changes. */
    public void setValue(int value) {
        value = Math.max(min, Math.min(max, value));
        if (value != this.value) {
            this.value = value;
            persistInt(value);
            notifyChanged();
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return a.getInt(index, 0);
    }

    @Override
    protected void onSetInitialValue(boolean restorePersistedValue, Object defaultValue) {
        int fallback = defaultValue instanceof Integer ? (Integer) defaultValue : value;
        setValue(restorePersistedValue ? getPersistedInt(fallback) : fallback);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        SeekBar seekBar = (SeekBar) holder.findViewById(R.id.seekbar);
        TextView valueText = (TextView) holder.findViewById(R.id.seekbar_value);
        if (valueText != null) {
            valueText.setText(String.valueOf(value));
        }
        if (seekBar == null) {
            return;
        }
        seekBar.setMax(max - min);
        seekBar.setProgress(value - min);
        seekBar.setEnabled(isEnabled());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (valueText != null) {
                    valueText.setText(String.valueOf(progress + min));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                int newValue = bar.getProgress() + min;
                if (newValue != value) {
                    // The listener may refuse the value; the bar then goes back to the stored one.
                    if (callChangeListener(newValue)) {
                        setValue(newValue);
                    } else {
                        bar.setProgress(value - min);
                    }
                }
            }
        });
    }
}
