package com.iflytek.cyber.car.observer.custom.navigation.post;

/**
 * Tells the cloud that the navigation voice was muted or unmuted.
 * Serialized with Gson as {"header":{"namespace":"Navigation","name":"MuteChanged"},"data":{...}}.
 */
public class MuteChangedEvent {
    private Header header = new Header("Navigation", "MuteChanged");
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
        private String muted;

        public void setMuted(String muted) {
            this.muted = muted;
        }
    }
}
