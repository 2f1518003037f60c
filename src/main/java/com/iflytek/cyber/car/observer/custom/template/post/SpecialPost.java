/*
 * Sends events to EngineService through EngineAction.startService, using the post-event action.
 * endSession serializes a fresh end-session event with Gson, while actionSelect forwards a JSON
 * string that the caller has already built.
 */
package com.iflytek.cyber.car.observer.custom.template.post;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;

public class SpecialPost {
    public static void endSession(Context context) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event",new Gson().toJson(new EndSessionEvent()));
        EngineAction.startService(context, intent);
    }

    public static void actionSelect(Context context,String json) {
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        // The string goes out as is, with no parsing or checks, so the caller must supply the
        // complete serialized event.
        intent.putExtra("event",json);
        EngineAction.startService(context, intent);
    }
}
