package com.iflytek.cyber.car.observer.auth;

/**
 * Gson target for a CONNECTION_STATE entry: {"template":{"status":"...","reason":"..."},...}.
 * Only the status is read.
 */
public class ConnectionData {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        // CONNECTED, PENDING or DISCONNECTED
        private String status;

        public String getStatus() {
            return status;
        }
    }
}
