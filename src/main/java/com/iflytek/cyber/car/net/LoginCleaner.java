/*
 * Handles a failed token refresh by wiping the stored session and sending the user back to the
 * login screen. clearData shows a toast, closes the search-history database helper, deletes its
 * files, removes the four token preferences, then finishes the current task stack and opens
 * LoginActivity. deleteDbFile can also be called alone; it runs after the helper is closed so the
 * files are not deleted while a connection still holds them.
 */
package com.iflytek.cyber.car.net;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.R;
import com.iflytek.cyber.car.database.PreferenceManager;
import com.iflytek.cyber.car.database.SearchHistoryOpenHelper;
import com.iflytek.cyber.car.ui.activity.LoginActivity;

import java.io.File;

public class LoginCleaner {

    public static void deleteDbFile(Context context) {
        // The parent of the "search_history" database path is the app's database directory, so all
        // files in it are scanned.
        File file = context.getDatabasePath("search_history").getParentFile();

        if (file.isDirectory()) {
            for (File temp : file.listFiles()) {
                // Matching by substring also removes side files such as "search_history-journal",
                // not only the main database file.
                if (temp.getName().contains("search_history") && temp.isFile()) {
                    temp.delete();
                }
            }
        }
    }

    public static void clearData(Context context) {
        Toast.makeText(context, context.getString(R.string.refresh_token_failed), Toast.LENGTH_LONG).show();
        SharedPreferences preferences = PreferenceManager.from(context);

        // Closing the helper first releases its open connection before the files underneath it are
        // deleted.
        SearchHistoryOpenHelper.getInstance(context).close();
        deleteDbFile(context);
        preferences.edit()
                .remove(PreferenceManager.KEY_ACCESS_TOKEN)
                .remove(PreferenceManager.KEY_REFRESH_TOKEN)
                .remove(PreferenceManager.KEY_EXPIRESIN)
                .remove(PreferenceManager.KEY_CREATED_AT)
                .apply();
        Activity currentActivity = CarApp.from(context).getCurrentActivity();
        if (currentActivity != null) {
            currentActivity.finishAffinity();
        }
        // The current activity is read again after finishAffinity, because the first call may have
        // changed it.
        Activity activity = CarApp.from(context).getCurrentActivity();
        if (activity != null) {
            // A destroyed activity can no longer start LoginActivity, so in that case nothing is
            // launched.
            if (!activity.isDestroyed()) {
                Intent intent = new Intent(context, LoginActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(intent);
                activity.finish();
            }
        }
    }
}
