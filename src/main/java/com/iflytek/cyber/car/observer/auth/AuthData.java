package com.iflytek.cyber.car.observer.auth;

/**
 * Gson target for an AUTH_LOG entry: {"template":{"auth_state":"..."},"source":"CLI","level":"INFO"}.
 */
public class AuthData {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        // JSON key auth_state, e.g. REFRESHED or UNINITIALIZED.
        private String auth_state;

        public String getAuth_state() {
            return auth_state;
        }
    }
}
