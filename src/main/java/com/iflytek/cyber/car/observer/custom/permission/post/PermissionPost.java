/*
 * Serializes a permission request result to JSON with Gson. It hands the result to EngineService
 * in an intent with the post-event action, starting the service directly through
 * Context.startService.
 */
package com.iflytek.cyber.car.observer.custom.permission.post;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.iflytek.cyber.car.core.EngineService;

public class PermissionPost {
    public static void requestResult(Context context, PermissionRequestResultEvent requestResultEvent) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event", new Gson().toJson(requestResultEvent));
        context.startService(intent);
    }
}
