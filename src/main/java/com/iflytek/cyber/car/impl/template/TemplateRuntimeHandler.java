/*
 * Receives rendered templates and player info, lets the base TemplateRuntime handle each first,
 * then forwards the parsed JSON to the shared LoggerHandler as display cards. Weather templates
 * are the only template type forwarded, while player info is also stored through the MusicStorage
 * singleton. JSON parse errors are posted to the logger under the TemplateRuntime tag.
 */
package com.iflytek.cyber.car.impl.template;

import cn.zenvemex.iace.zenvemex.TemplateRuntime;

import com.google.gson.Gson;
import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.model.music.MusicStorage;
import com.iflytek.cyber.car.model.music.PlayerInfo;
import com.iflytek.cyber.car.util.logger.L;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateRuntimeHandler extends TemplateRuntime {

    private static final String sTag = "TemplateRuntime";

    private final LoggerHandler mLogger;

    public TemplateRuntimeHandler(LoggerHandler logger) {
        mLogger = logger;
    }

    @Override
    public void renderTemplate(String payload) {
        super.renderTemplate(payload);
        try {
            L.e("payload:" + payload);
            JSONObject obj = new JSONObject(payload);
            // A payload that is not a JSON object, or that has no string "type" field, throws
            // JSONException here and is reported as an error.
            String type = obj.getString("type");
            if ("WeatherTemplate".equals(type)) {
                mLogger.postDisplayCard(obj, LoggerHandler.WEATHER_TEMPLATE);
            }
        } catch (JSONException e) {
            mLogger.postError(sTag, e.getMessage());
        }
    }

    @Override
    public void renderPlayerInfo(String payload) {
        super.renderPlayerInfo(payload);
        PlayerInfo info = new Gson().fromJson(payload, PlayerInfo.class);
        // The parsed content is saved before the display card is posted, so storage holds it even
        // if the second parse fails.
        MusicStorage.get().saveContent(info.content);
        try {
            JSONObject object = new JSONObject(payload);
            mLogger.postDisplayCard(object, LoggerHandler.RENDER_PLAYER_INFO);
        } catch (JSONException e) {
            mLogger.postError(sTag, e.getMessage());
        }
    }
}
