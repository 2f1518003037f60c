package com.iflytek.cyber.car.observer.custom.navigation.post;

/**
 * Asks the cloud to speak the text, e.g. the answer to QuerySpeed.
 * Serialized with Gson as {"header":{"namespace":"Navigation","name":"SpeechSynthesize"},"data":{...}}.
 */
public class SpeechSynthesizeEvent {
    private Header header = new Header("Navigation", "SpeechSynthesize");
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
        private String text;

        public void setText(String text) {
            this.text = text;
        }
    }
}
