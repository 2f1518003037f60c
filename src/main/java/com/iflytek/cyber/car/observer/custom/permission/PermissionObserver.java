/*
 * Turns a RequestPermission directive into a launch of RequestPermissionActivity. update returns
 * early unless this observer's context is the current activity and the argument is a LogEntry of
 * type CUSTOM_PERMISSION. It then parses the entry into a CustomModel and maps each requested
 * permission name to an Android permission string. The array and the info text go into the intent
 * as extras.
 */
package com.iflytek.cyber.car.observer.custom.permission;

import android.Manifest;
import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.impl.logger.LogEntry;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.observer.custom.CustomModel;
import com.iflytek.cyber.car.ui.activity.RequestPermissionActivity;
import com.iflytek.cyber.car.util.logger.L;

import java.util.Observable;
import java.util.Observer;

public class PermissionObserver implements Observer {
    public PermissionObserver(Context context) {
        this.context = context;
    }

    private Context context;

    @Override
    public void update(Observable o, Object arg) {
        if (CarApp.from(context).getCurrentActivity() != context) {
            return;
        }
        if (!(arg instanceof LogEntry)) {
            return;
        }
        LogEntry entry = (LogEntry) arg;
        if (entry.getType() != LoggerHandler.CUSTOM_PERMISSION) {
            return;
        }
        L.e(entry.getJSON().toString());
        CustomModel model = new Gson().fromJson(entry.getJSON().toString(), CustomModel.class);
        if ("RequestPermission".equals(model.getTemplate().getType().getName())) {
            PermissionData data = new Gson().fromJson(model.getTemplate().toString(), PermissionData.class);
            // The array is sized to the list and filled index by index, so the order of the names
            // is kept.
            String[] permissions = new String[data.getPermissions().size()];
            for (int i = 0; i < data.getPermissions().size(); i++) {
                permissions[i] = getPermissionByStr(data.getPermissions().get(i));
            }
            Intent intent = new Intent(context, RequestPermissionActivity.class);
            intent.putExtra("extra_permissions", permissions);
            intent.putExtra("extra_info", data.getInfoString());
            context.startActivity(intent);
        }
    }

    /**
     * Only CALL_PHONE is recognised; any other name, such as CAMERA, yields null, which still
     * takes its slot in the array.
     */
    private String getPermissionByStr(String str) {
        switch (str) {
            case "CALL_PHONE":
                return Manifest.permission.CALL_PHONE;
        }
        return null;
    }
}
