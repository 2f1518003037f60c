package com.iflytek.cyber.car.observer.custom;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

/**
 * Gson target for the CUSTOM_* entries: {"template":{"type":{"namespace":..,"name":..}, ...data
 * fields...},"source":"CLI","level":"INFO"}. The template is kept as raw JSON, so its toString
 * gives the whole template back and the observers can parse it again into their own data class.
 */
public class CustomModel {
    private JsonObject template;
    /**
     * Read from the outer object; null when the entry carries none.
     */
    private String dialogId;

    public Template getTemplate() {
        return new Template(template);
    }

    public String getDialogId() {
        return dialogId;
    }

    public static class Template {
        private final JsonObject json;

        Template(JsonObject json) {
            this.json = json;
        }

        public Type getType() {
            return new Gson().fromJson(json.get("type"), Type.class);
        }

        /**
         * The template's full JSON text.
         */
        @Override
        public String toString() {
            return json.toString();
        }
    }

    public static class Type {
        private String namespace;
        private String name;

        public String getName() {
            return name;
        }
    }
}
