/*
 * Turns engine client callbacks into display cards. Each callback builds a small JSONObject and
 * hands it to the logger with a card type constant. Custom directives are forwarded whole, with a
 * type chosen from their type.namespace. The only other effect is telling the attached recognizer
 * when the dialog returns to IDLE.
 */
package com.iflytek.cyber.car.impl.client;

import android.content.Context;

import com.iflytek.cyber.car.impl.logger.LoggerHandler;
import com.iflytek.cyber.car.impl.recognizer.SpeechRecognizerHandler;
import com.iflytek.cyber.car.util.logger.L;

import org.json.JSONException;
import org.json.JSONObject;

import cn.zenvemex.iace.zenvemex.ZenvemexClient;

/**
 * 语音助手客户端：把引擎的对话状态、连接状态、授权状态、实时识别文本和自定义指令转成卡片交给各观察者
 */
public class IflyosClientHandler extends ZenvemexClient {
    private static final String sTag = "IflyosClient";

    private final Context mContext;
    private final LoggerHandler mLogger;
    private SpeechRecognizerHandler mRecognizer;

    public IflyosClientHandler(Context context, LoggerHandler logger) {
        mContext = context;
        mLogger = logger;
    }

    /**
     * 对话回到空闲时要通知的识别器，原样返回
     */
    public SpeechRecognizerHandler setRecognizer(SpeechRecognizerHandler recognizer) {
        // Returns the same recognizer, so the caller can set and keep it in one expression.
        mRecognizer = recognizer;
        return recognizer;
    }

    @Override
    public void dialogStateChanged(DialogState state) {
        // With no recognizer set, IDLE only posts the card.
        if (state == DialogState.IDLE && mRecognizer != null) {
            mRecognizer.idle();
        }
        post(LoggerHandler.DIALOG_STATE, "state", state.toString());
    }

    @Override
    public void connectionStatusChanged(ConnectionStatus status, ConnectionChangedReason reason) {
        // String.valueOf writes a null reason as "null" instead of throwing, unlike
        // status.toString().
        post(LoggerHandler.CONNECTION_STATE, "status", status.toString(), "reason", String.valueOf(reason));
    }

    @Override
    public void authStateChanged(AuthState state, AuthError error) {
        post(LoggerHandler.AUTH_LOG, "auth_state", state.toString(), "auth_error", String.valueOf(error));
    }

    @Override
    public void OnIntermediaText(String text, String reverted) {
        post(LoggerHandler.IAT_LOG, "text", text, "reverted", reverted);
    }

    /**
     * 指令 type.namespace 决定卡片类型：Template、Action、Phone、Permission、Navigation、Map、System
     */
    @Override
    public void OnCustomDirective(String payload) {
        try {
            // E.g. {"type":{"namespace":"Phone"}} becomes a CUSTOM_PHONE card that holds the whole
            // directive. Bad JSON, or a missing type object or namespace, throws JSONException,
            // which is only logged.
            JSONObject directive = new JSONObject(payload);
            String namespace = directive.getJSONObject("type").getString("namespace");
            // Integer rather than int, so that an unknown namespace can come back as null.
            Integer type = getCustomType(namespace);
            if (type == null) {
                L.e("未知的自定义指令:" + namespace);
                return;
            }
            mLogger.postDisplayCard(directive, type);
        } catch (JSONException e) {
            mLogger.postError(sTag, e.getMessage());
        }
    }

    private static Integer getCustomType(String namespace) {
        // Matching is exact and case-sensitive, so "phone" counts as unknown.
        switch (namespace) {
            case "Template":
                return LoggerHandler.CUSTOM_TEMPLATE;
            case "Action":
                return LoggerHandler.CUSTOM_ACTION;
            case "Phone":
                return LoggerHandler.CUSTOM_PHONE;
            case "Permission":
                return LoggerHandler.CUSTOM_PERMISSION;
            case "Navigation":
                return LoggerHandler.CUSTOM_NAVIGATION;
            case "Map":
                return LoggerHandler.CUSTOM_MAP;
            case "System":
                return LoggerHandler.CUSTOM_SYSTEM;
            default:
                return null;
        }
    }

    private void post(Integer type, String... keyValues) {
        JSONObject template = new JSONObject();
        try {
            // Reads the arguments as key-value pairs; with an odd count the last key is left out,
            // e.g. ("a","1","b") puts only a=1.
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                // org.json removes a key whose value is null, so a null text or reverted is
                // missing from the card.
                template.put(keyValues[i], keyValues[i + 1]);
            }
        } catch (JSONException e) {
            // A failure is logged, and the card is still posted with the pairs put so far.
            mLogger.postError(sTag, e.getMessage());
        }
        mLogger.postDisplayCard(template, type);
    }
}
