/*
 * Stand-in for moe.shizuku.preference (RikkaApps MaterialPreference, not served): only the members the
 * app calls, handing on to the served support preference-v7.
 */
package moe.shizuku.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceManager {

    /** The app's default preferences file, <package>_preferences, as the framework names it. */
    public static SharedPreferences getDefaultSharedPreferences(Context context) {
        return android.support.v7.preference.PreferenceManager.getDefaultSharedPreferences(context);
    }
}
