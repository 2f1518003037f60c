/*
 * Builds outgoing events and hands them to EngineService. Each method creates one event object and
 * fills a single data field (token, muted value or text). It then serializes the whole event with
 * Gson into the "event" extra and sends an Intent with the POST_EVENT action to EngineService. The
 * methods are static and keep no state, so callers may use them in any order.
 */
package com.iflytek.cyber.car.observer.custom.navigation.post;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;
import com.iflytek.cyber.car.util.logger.L;

public class NavigationPost {

    public static void startNavigation(Context context, String token) {
        L.e("调用到这里3");
        StartNavigationEvent event = new StartNavigationEvent();
        event.getData().setToken(token);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        // The event travels in the extra as a JSON string, not as an object.
        intent.putExtra("event", new Gson().toJson(event));
        context.startService(intent);
    }

    public static void endNavigation(Context context, String token) {
        StopNavigationEvent event = new StopNavigationEvent();
        event.getData().setToken(token);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event", new Gson().toJson(event));
        // Unlike the other three methods, this one delivers the intent through
        // EngineAction.startService instead of context.startService.
        EngineAction.startService(context, intent);
    }

    public static void mutechanged(Context context, String mute) {
        MuteChangedEvent event = new MuteChangedEvent();
        event.getData().setMuted(mute);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event", new Gson().toJson(event));
        context.startService(intent);
    }

    public static void sendSpeech(Context context, String text) {
        SpeechSynthesizeEvent event = new SpeechSynthesizeEvent();
        event.getData().setText(text);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event", new Gson().toJson(event));
        context.startService(intent);
    }
}
