package com.iflytek.cyber.car.observer.auth;

/**
 * Gson target for an IVS_RECONNECT entry: {"template":{"state":1|2},...}. A missing state reads
 * as 0.
 */
public class ReconnectData {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        //1 重连，2 不连
        private int state;

        public int getState() {
            return state;
        }
    }
}
