/*
 * Stand-in for moe.shizuku.preference.Preference (RikkaApps MaterialPreference, not served): a support
 * preference-v7 Preference whose change listener hands this type to the app's callback.
 */
package moe.shizuku.preference;

import android.content.Context;
import android.util.AttributeSet;

public class Preference extends android.support.v7.preference.Preference {

    public Preference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public Preference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Preference(Context context) {
        super(context);
    }

    /** The app's listeners take this Preference type; preference-v7 calls them through the bridge below. */
    public void setOnPreferenceChangeListener(OnPreferenceChangeListener listener) {
        super.setOnPreferenceChangeListener(listener);
    }

    public interface OnPreferenceChangeListener
            extends android.support.v7.preference.Preference.OnPreferenceChangeListener {

        boolean onPreferenceChange(Preference preference, Object newValue);

        @Override
        default boolean onPreferenceChange(android.support.v7.preference.Preference preference, Object newValue) {
            return onPreferenceChange((Preference) preference, newValue);
        }
    }
}
