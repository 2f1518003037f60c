/*
 * Builds a dial-started event carrying the number and token and serializes it with Gson. It then
 * sends the event to EngineService with the post-event action through EngineAction.startService.
 */
package com.iflytek.cyber.car.observer.custom.phone.post;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.core.EngineService;

public class PhonePost {

    public static void dialStarted(Context context, String number,String token) {
        PhoneStartedEvent phoneStartedEvent = new PhoneStartedEvent();
        // The setters fill the data object held by the event itself, so the number and token end
        // up in the JSON produced below.
        phoneStartedEvent.getData().setNumber(number);
        phoneStartedEvent.getData().setToken(token);
        Intent intent = new Intent(context, EngineService.class);
        intent.setAction("com.iflytek.cyber.iot.show.core.service.action.POST_EVENT");
        intent.putExtra("event",new Gson().toJson(phoneStartedEvent));
        EngineAction.startService(context, intent);
    }

    public static void callFinished() {
    }
}
