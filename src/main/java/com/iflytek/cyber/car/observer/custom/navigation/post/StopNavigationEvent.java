/*
 * Gson payload sent when navigation ends. The header is fixed, and the caller fills the token
 * through getData().setToken before serializing.
 */
package com.iflytek.cyber.car.observer.custom.navigation.post;

/**
 * Tells the cloud that navigation has ended.
 * Serialized with Gson as {"header":{"namespace":"Navigation","name":"StopNavigation"},"data":{...}}.
 */
public class StopNavigationEvent {
    private Header header = new Header("Navigation", "StopNavigation");
    private Data data = new Data();

    public Data getData() {
        return data;
    }

    public static class Header {
        private String namespace;
        private String name;

        Header(String namespace, String name) {
            this.namespace = namespace;
            this.name = name;
        }
    }

    public static class Data {
        /**
         * Stays null if never set, and Gson then leaves it out of the data object by default.
         */
        private String token;

        public void setToken(String token) {
            this.token = token;
        }
    }
}
