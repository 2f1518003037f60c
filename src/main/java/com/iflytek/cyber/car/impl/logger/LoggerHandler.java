/*
 * Routes app and engine log traffic. The post* methods forward text to the base Logger at a chosen
 * level. postDisplayCard wraps a template in a JSON envelope, stores the connection status on the
 * app when the type is CONNECTION_STATE, and pushes a LogEntry to any registered Observer.
 * logEvent receives each engine log line, scans its text for known phrases that trigger recovery
 * or user actions through EngineAction, and then hands the line to the base Logger. The connection
 * status that postDisplayCard writes to CarApp is what logEvent reads before it restarts the
 * service.
 */
package com.iflytek.cyber.car.impl.logger;

import android.content.Context;
import android.util.Log;

import cn.zenvemex.iace.logger.Logger;

import com.google.gson.Gson;
import com.iflytek.cyber.car.CarApp;
import com.iflytek.cyber.car.core.EngineAction;
import com.iflytek.cyber.car.observer.auth.ConnectionData;
import com.iflytek.cyber.car.util.logger.L;

import java.nio.charset.StandardCharsets;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoggerHandler extends Logger {

    /**
     * Type codes that go into LogEntry.getType() and tell observers how to read the payload; they
     * run from 0 to 24 with no gaps.
     */
    public static final Integer TEXT_LOG = 0;
    public static final Integer BODY_TEMPLATE1 = 1;
    public static final Integer BODY_TEMPLATE2 = 2;
    public static final Integer LIST_TEMPLATE1 = 3;
    public static final Integer WEATHER_TEMPLATE = 4;
    public static final Integer SET_DESTINATION_TEMPLATE = 5;
    public static final Integer LOCAL_SEARCH_LIST_TEMPLATE1 = 6;
    public static final Integer RENDER_PLAYER_INFO = 7;
    public static final Integer CBL_CODE = 8;
    public static final Integer CBL_CODE_EXPIRED = 9;

    public static final Integer JSON_TEXT = 10;

    public static final Integer AUTH_LOG = 11;
    public static final Integer IAT_LOG = 12;
    public static final Integer RECORD_VOLUME = 13;
    public static final Integer DIALOG_STATE = 14;

    public static final Integer BODY_TEMPLATE3 = 15;
    public static final Integer CONNECTION_STATE = 16;
    public static final Integer CUSTOM_TEMPLATE = 17;
    public static final Integer CUSTOM_ACTION = 18;
    public static final Integer CUSTOM_PHONE = 19;
    public static final Integer CUSTOM_PERMISSION = 20;
    public static final Integer CUSTOM_NAVIGATION = 21;
    public static final Integer CUSTOM_MAP = 22;
    public static final Integer CUSTOM_SYSTEM = 23;
    public static final Integer IVS_RECONNECT = 24;


    /**
     * A separate code set whose values overlap TEXT_LOG and BODY_TEMPLATE1, so these must not be
     * mixed with the log type codes.
     */
    public static final Integer AUTH_URL = 0;
    public static final Integer AUTH_STATE = 1;

    private static final String sClientSourceTag = "CLI";

    /**
     * Created lazily by the first addLogObserver; until then postDisplayCard notifies no one.
     */
    private LoggerObservable mObservable = null;

    class LoggerObservable extends Observable {
        /**
         * Notifies observers with a bare String rather than a LogEntry, so observers must check
         * the argument's type.
         */
        public void log(String log) {
            setChanged();
            notifyObservers(log);
        }

        /**
         * Always tags the payload as TEXT_LOG.
         */
        public void log(JSONObject log) {
            setChanged();
            notifyObservers(new LogEntry(TEXT_LOG, log));
        }

        /**
         * setChanged must come first; without it java.util.Observable's notifyObservers does
         * nothing.
         */
        public void log(JSONObject log, Integer logType) {
            setChanged();
            notifyObservers(new LogEntry(logType, log));
        }
    }

    public void postVerbose(String tag, String message) {
        log(Logger.Level.VERBOSE, tag, message);
    }

    public void postInfo(String tag, String message) {
        log(Logger.Level.INFO, tag, message);
    }

    public void postWarn(String tag, String message) {
        log(Logger.Level.WARN, tag, message);
    }

    public void postError(String tag, String message) {
        log(Logger.Level.ERROR, tag, message);
    }

    /**
     * Only the throwable's message is logged; the stack trace is not.
     */
    public void postError(String tag, Throwable error) {
        log(Logger.Level.ERROR, tag, error.getMessage());
    }
    private Context context;
    public LoggerHandler(Context context){
        this.context=context;
    }

    /**
     * Builds {"template": template, "source": "CLI", "level": "INFO"}. A JSONException is logged,
     * and the partly built object is still delivered.
     */
    public void postDisplayCard(JSONObject template, Integer logType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("template", template);
            jsonObject.put("source", sClientSourceTag);
            jsonObject.put("level", Level.INFO.toString());
        } catch (JSONException e) {
            Log.e(sClientSourceTag, "Error: ", e);
        }
        if (logType.intValue() == CONNECTION_STATE) {
            // Round-trips the envelope through Gson so that the nested template.status can be read
            // as a typed ConnectionData.
            ConnectionData data = new Gson().fromJson(jsonObject.toString(), ConnectionData.class);
            CarApp.from(context).setState(data.getTemplate().getStatus());
        }
        if (mObservable != null) {
            mObservable.log(jsonObject, logType);
        }
        // Volume updates are left out of the debug log.
        if (logType != RECORD_VOLUME) {
            L.e("logType:"+logType + " json:" + jsonObject);
        }
    }

    /**
     * Every observer shares a single LoggerObservable.
     */
    public void addLogObserver(Observer observer) {
        if (mObservable == null) {
            mObservable = new LoggerObservable();
        }
        mObservable.addObserver(observer);
    }

    public void deleteLogObserver(Observer observer) {
        mObservable.deleteObserver(observer);
    }

    @java.lang.Override
    public boolean logEvent(Level level, long timestamp, String tag, byte[] json) {
        String msg = new String(json, StandardCharsets.UTF_8);
        // Read-timeout and libcurl lines are kept out of the debug echo, but they are still
        // checked below.
        if(!msg.contains("readerTimeOut")&&!msg.contains("LibcurlUtils")){
            L.e("ivsLogEvent " + tag + " " + new String(json, StandardCharsets.UTF_8));
        }
        //重连
        if(msg.contains("ConfigurationNode:initializeFailed:reason=alreadyInitialized")){
            L.e("服务器未连接，需要进行重连:"+!CarApp.from(context).getState().equals("CONNECTED"));
            // Restarts the service only when the state stored by postDisplayCard is anything other
            // than "CONNECTED".
            if(!CarApp.from(context).getState().equals("CONNECTED")){
                EngineAction.restartIvs(context);
            }
        }
        //重启整个。
        if(msg.contains("HTTP2Transport:streamProgressTimedOut")){
            EngineAction.restartEngine(context);
        }
        //语音助手busy
        if(msg.contains("Barge-in is not permitted while busy")||msg.contains("memory overrun by writer")
                ||msg.contains("INTERNAL_SERVICE_EXCEPTION")){
            // Any of the three busy or overrun phrases triggers the same wakeupBusy handling.
            EngineAction.wakeupBusy(context);
        }
        //下一首无内容时播报提示。
        if(msg.contains("ButtonPressed=NEXT,error=SUCCESS_NO_CONTENT")){
            // Speaks a notice that the playlist has no more items when the NEXT button reports no
            // content.
            EngineAction.sendNaviTts(context,"当前播放列表已无更多资源");
        }
        //正在识别时重新开始对话。
        if(msg.contains("onTapToTalk:reason=alreadyRecognizing")){
            // Stopping first ends the recognition still in progress, so the toggle that follows
            // starts a new dialog instead of colliding with it.
            EngineAction.stopToTalk(context);
            EngineAction.toggleToTalk(context);
        }
        //恢复播放
        if(msg.contains("executeOnFocusChangedFailed:reason=resumeFailed")){
            EngineAction.playSong(context);
        }

        return super.logEvent(level, timestamp, tag, json);
    }
}
