/*
 * Gson target for the dialog state string. getTemplate returns null when the entry has no template
 * object.
 */
package com.iflytek.cyber.car.observer.dialog;

/**
 * Gson target for a DIALOG_STATE entry: {"template":{"state":"LISTENING|THINKING|SPEAKING|IDLE"},...}.
 */
public class DialogStateData {
    private Template template;

    public Template getTemplate() {
        return template;
    }

    public static class Template {
        private String state;

        public String getState() {
            return state;
        }
    }
}
